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
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.activity.MainActivity;
import com.zalnovex.speakenglish.activity.SplashActivity;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.Mp3Service;
import com.zalnovex.speakenglish.models.SubCatObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

	/**
	 * Plays a fresh phone: starts the server stand-in, gives the media player its media info,
	 * connects the network (Wi-Fi) and hands the app's services to bindService, as the system does.
	 * The app keeps its services and connection manager in statics, which a new process starts
	 * without, so they are cleared here.
	 */
	public static void start() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		for (NetworkInfo info : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		bind(app, AudioService.class);
		bind(app, Mp3Service.class);
		BaseActivity.playIntent = BaseActivity.mp3Intent = null;
		BaseActivity.auService = null;
		BaseActivity.mp3Service = null;
		try {
			Field field = BaseActivity.class.getDeclaredField("cm");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void bind(Application app, Class<? extends Service> type) {
		Service service = Robolectric.setupService(type);
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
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
