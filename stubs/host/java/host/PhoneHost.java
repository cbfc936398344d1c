/*
 * The host that plays the phone: Robolectric. It starts the content server stand-in, tells the
 * phone's media player what each source holds, starts the launcher screen (SplashActivity), lets
 * its wait pass, follows it to MainActivity and prints what the home screen shows.
 * Run: mvn -q test -Dtest=PhoneHost -Dsurefire.failIfNoSpecifiedTests=false
 * The tests use start() and waitFor() as the same host.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.MainActivity;
import com.zalnovex.speakenglish.activity.SplashActivity;
import com.zalnovex.speakenglish.models.SubCatObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

	/** Starts the server stand-in and gives the phone's media player its media info. */
	public static void start() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Runs the main looper, with real time passing for background work, until cond holds. */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.getAsBoolean();
	}

	/** Starts the app at its launcher and returns the home screen it opens. */
	public static MainActivity launch() {
		start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	@Test
	public void run() {
		MainActivity main = launch();
		System.out.println(((TextView) main.findViewById(R.id.title)).getText());
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  " + ((SubCatObj) grid.getAdapter().getItem(i)).name);
	}
}
