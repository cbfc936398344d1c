/*
 * Drives an everyday lesson end to end under Robolectric. The home menu switches to the everyday
 * level, a grid cell starts the lesson list, and a list row starts the detail screen. The test
 * then checks the detail screen's rows, playback of one row, download and removal of its clip, and
 * previous/next navigation. Robolectric only records started activities, so each screen is built
 * by hand from the intent its predecessor started. The main looper is idled after each step that
 * posts work, so the order of taps and idles matters.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import host.PhoneHost;

/** An Everyday lesson (category 23) opens from its lesson list in the everyday screen; previous/next. */
@RunWith(RobolectricTestRunner.class)
public class EverydayTest {

	/**
	 * Runs every task waiting on the paused main looper, so posted adapter fills, playback starts
	 * and view updates have landed before the next assertion reads them.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everydayLessonListsRowsPlaysDownloadsAndRemoves() {
		MainActivity main = PhoneHost.launch();
		// The level is switched first, so cell 0 of the grid clicked next is the everyday cell
		// named in the trailing comment.
		MenuRows.tap(main, "Everyday Conversation", EverydayTest::idle);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0); // "Morning"
		// The intent main recorded is built into a real TalkEngActivity, because Robolectric does
		// not launch it.
		TalkEngActivity list = Robolectric.buildActivity(TalkEngActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		((ListView) list.findViewById(R.id.listview)).getChildAt(1).performClick();
		// Row 1 of the lesson list is the lesson checked below (Breakfast Time), and its click
		// must start the detail screen, not a tabbed lesson.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(EverydayDetailActivity.class.getName(), open.getComponent().getClassName());
		EverydayDetailActivity day = Robolectric.buildActivity(EverydayDetailActivity.class, open).setup().get();
		idle();

		assertEquals("Breakfast Time", ((TextView) day.findViewById(R.id.lesson_name)).getText().toString());
		ListView rows = day.findViewById(R.id.listView);
		// Five adapter rows: row 0 carries the play-all layout and dialogue lines follow, so row 2
		// is the first B line.
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.layout_audio_all).getVisibility());
		assertEquals("B: Toast and eggs, please.",
				((TextView) rows.getChildAt(2).findViewById(R.id.item_name)).getText().toString());

		// No local copy exists yet, so playing row 2 streams its clip from the server URL checked
		// below.
		rows.getChildAt(2).findViewById(R.id.btnAudio).performClick();
		idle();
		assertTrue(BaseActivity.auService.isPlaying());
		assertEquals(DataSource.toDataSource("http://content.example/everyday/l14_2.mp3"),
				shadowOf(BaseActivity.auService.player).getDataSource());

		// Storage permission is granted before the first download tap, and the file is then looked
		// for under external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View download = day.findViewById(R.id.btn_down_audio);
		download.performClick();
		// waitFor polls until the background download marks the button selected, which is the sign
		// that the file is saved.
		assertTrue(PhoneHost.waitFor(download::isSelected));
		File root = Environment.getExternalStorageDirectory();
		// The clip is looked for in SPEAK_EN under the external storage root, or under the app
		// files folder when that root does not exist.
		File mp3 = new File(root.exists() ? root : day.getFilesDir(), "SPEAK_EN/l14_2.mp3");
		assertTrue(mp3.length() > 0);

		// A tap on a selected download button asks to remove the clip, and OK deletes the file and
		// clears the selection.
		download.performClick();
		Dialog remove = ShadowDialog.getLatestDialog();
		remove.findViewById(R.id.dialog_msg_btnOK).performClick();
		assertFalse(mp3.exists());
		assertFalse(download.isSelected());

		// a row tapped while the download runs does not take the finished file
		download.performClick();
		// Row 3 becomes current while the row 2 download runs. When the download finishes, the
		// file has bytes and the progress layout is gone, yet the button stays unselected.
		rows.getChildAt(3).findViewById(R.id.btnAudio).performClick();
		assertTrue(PhoneHost.waitFor(() -> mp3.length() > 0 && day.findViewById(R.id.layout_download).getVisibility() == View.GONE));
		assertFalse(download.isSelected());
		// Going back to row 2 finds its saved file and marks the button selected again.
		rows.getChildAt(2).findViewById(R.id.btnAudio).performClick();
		assertTrue(download.isSelected());

		TextView name = day.findViewById(R.id.lesson_name);
		day.findViewById(R.id.btnPre).performClick();
		// The idle lets the previous lesson's rows be bound, so both the title and a freshly built
		// row 2 can be read.
		idle();
		assertEquals("Waking Up", name.getText().toString());
		// only the speaker's colon is bolded, a time keeps its own
		assertEquals("B: Not really. The neighbours were noisy until 1:30.",
				((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_name)).getText().toString());
		day.findViewById(R.id.btnNext).performClick();
		idle();
		assertEquals("Breakfast Time", name.getText().toString());
	}
}
