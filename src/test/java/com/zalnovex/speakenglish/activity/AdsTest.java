package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.views.DialogCountDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import host.PhoneHost;

/** The countdown before an interstitial on every third lesson, from the second launch. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static List<Dialog> countdowns() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogCountDown)
				.collect(Collectors.toList());
	}

	/** Opens the first subcategory of the home grid and from it the lessons at these rows, one after another. */
	private static void openLessons(MainActivity main, int... rows) {
		GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		TalkEngActivity talk = Robolectric.buildActivity(TalkEngActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = talk.findViewById(R.id.listview);
		for (int row : rows) {
			list.getAdapter().getView(row, null, list).performClick();
			Robolectric.buildActivity(ConverTabActivity.class, shadowOf(talk).getNextStartedActivity()).setup();
		}
	}

	@Test
	public void thirdLessonShowsCountdownFromSecondLaunch() {
		// First launch: three lessons, no countdown.
		openLessons(PhoneHost.launch(), 0, 1, 0);
		assertEquals(0, countdowns().size());

		// Second launch: none on the second lesson, the countdown on the third.
		MainActivity main = PhoneHost.launch();
		openLessons(main, 0, 1);
		assertEquals(0, countdowns().size());
		openLessons(main, 0);
		assertEquals(1, countdowns().size());
		Dialog countdown = countdowns().get(0);
		assertEquals("Ads Will Show", ((TextView) countdown.findViewById(R.id.dg_countdown_msg)).getText().toString());

		// After three seconds it closes and the interstitial fallback runs through the stand-ins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(countdown.isShowing());
		assertEquals(2, main.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE).getInt("numOpen", 0));

		// The sixth lesson's countdown, closed with back, counts no further.
		openLessons(main, 1, 0, 1);
		TextView count = countdowns().get(1).findViewById(R.id.dg_countdown_num);
		String shown = count.getText().toString();
		countdowns().get(1).onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown, count.getText().toString());
	}
}
