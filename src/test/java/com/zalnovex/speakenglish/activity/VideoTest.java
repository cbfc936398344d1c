/*
 * Exercises the video library screen: playing a video, liking and unliking, downloading, sharing,
 * filtering by title, and choosing a channel. open() taps the menu row and asserts the list
 * reaches three rows. Row 0 shows the video being watched, using ids name0, view0, down0 and
 * share0; the other rows use the item_video_ ids. newProcess() clears the static liked and
 * completed lists, so they are read back from the SPEAK_EN preferences as after a restart.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.PhoneHost;

/**
 * Video Library: channels, playing (view counted, completed), like/unlike kept, download,
 * share and filter. The stub server keeps its counts for the whole run, so counts are compared
 * with the ones first shown.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** A fresh process: the liked and completed lists are read again from the settings. */
	private static void newProcess() {
		// The chained assignment nulls both static lists.
		BaseActivity.arrVideoIDLiked = BaseActivity.arrVideoIDCompleted = null;
	}

	private static VideoListActivity open(MainActivity main) {
		MenuRows.tap(main, "Video Library");
		VideoListActivity video = Robolectric.buildActivity(VideoListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = list(video);
		assertTrue(PhoneHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		return video;
	}

	private static ListView list(VideoListActivity video) {
		return video.findViewById(R.id.listview);
	}

	/** Row i as the list draws it (row 0 is the video being watched). */
	private static View row(VideoListActivity video, int i) {
		ListView list = list(video);
		// Asks the adapter for a new view each time instead of a recycled one, so each read
		// reflects current data.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		// The text is trimmed, so that count() can parse it with Integer.parseInt, which rejects
		// surrounding spaces.
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	private static int count(View row, int id) {
		return Integer.parseInt(text(row, id));
	}

	private static String settings(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void playingVideoCountsViewAndMarksItCompleted() {
		newProcess();
		MainActivity main = PhoneHost.launch();
		VideoListActivity video = open(main);
		assertEquals("Everyday Talk", ((TextView) video.findViewById(R.id.title)).getText().toString());
		assertEquals("Checking in at a hotel", text(row(video, 2), R.id.item_video_name));
		// The count is read before playing because the server's counts persist across the run.
		int views = count(row(video, 2), R.id.item_video_btnView);

		row(video, 2).performClick();
		assertEquals("Checking in at a hotel", text(row(video, 0), R.id.name0));
		// The played video moves to row 0 with its count one higher.
		assertEquals(views + 1, count(row(video, 0), R.id.view0));
		assertEquals("http://media-host.example/video/hotel_check_in.mp4",
				shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view)).getVideoPath());
		// The pattern matches 3 only as a whole entry in the comma list: "3", "1,3" and "3,5"
		// match, while "13" and "31" do not.
		assertTrue(settings("video_completed").matches("(.*,)?3(,.*)?"));
		// Scrolling hands row 2's view back for row 0, whose background takes no taps.
		list(video).getAdapter().getView(0, row(video, 2), list(video)).performClick();
		assertEquals("Checking in at a hotel", text(row(video, 0), R.id.name0));

		// After a simulated restart, both the raised count and the completed mark must still show.
		newProcess();
		VideoListActivity again = open(main);
		View hotel = row(again, 2);
		assertEquals("Checking in at a hotel", text(hotel, R.id.item_video_name));
		assertEquals(views + 1, count(hotel, R.id.item_video_btnView));
		assertEquals(View.VISIBLE, hotel.findViewById(R.id.video_completed).getVisibility());
	}

	@Test
	public void likeAndUnlikeAreKept() {
		newProcess();
		VideoListActivity video = open(QuizTabTest.home());
		int likes = count(row(video, 1), R.id.item_video_btnLike);

		row(video, 1).findViewById(R.id.item_video_btnLike).performClick();
		assertEquals(likes + 1, count(row(video, 1), R.id.item_video_btnLike));
		// 2 is the only liked id, so the stored list is just "2".
		assertEquals("2", settings("video_liked"));

		newProcess();
		VideoListActivity again = open(QuizTabTest.home());
		assertEquals(likes + 1, count(row(again, 1), R.id.item_video_btnLike));
		assertTrue(row(again, 1).findViewById(R.id.item_video_btnLike).isSelected());

		row(again, 1).findViewById(R.id.item_video_btnLike).performClick();
		assertEquals(likes, count(row(again, 1), R.id.item_video_btnLike));
		assertTrue(!row(again, 1).findViewById(R.id.item_video_btnLike).isSelected());
		// Unliking removes the only id, so the stored value is empty.
		assertEquals("", settings("video_liked"));
	}

	@Test
	public void downloadStoresMp4AndItIsPlayedFromThen() {
		newProcess();
		MainActivity main = QuizTabTest.home();
		// The storage permission is granted before opening, since the download writes to external
		// storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		VideoListActivity video = open(main);
		File mp4 = new File(Environment.getExternalStorageDirectory(), "SPEAK_EN/ordering_coffee.mp4");

		row(video, 0).findViewById(R.id.down0).performClick();
		// The download button turning selected marks the download as finished.
		assertTrue(PhoneHost.waitFor(() -> row(video, 0).findViewById(R.id.down0).isSelected()));
		assertTrue(mp4.length() > 0);

		VideoListActivity again = open(main);
		// Reopened, the screen plays the video from the local file path instead of the server
		// address.
		assertEquals(mp4.getPath(), shadowOf((android.widget.VideoView) again.findViewById(R.id.video_view)).getVideoPath());
	}

	@Test
	public void shareSendsTitleAndLink() {
		VideoListActivity video = open(QuizTabTest.home());
		row(video, 0).findViewById(R.id.share0).performClick();
		Intent started = shadowOf(video).getNextStartedActivity();
		// Accepts either a send wrapped in a chooser or a send started directly.
		Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
				? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Ordering coffee\nhttp://media-host.example/video/ordering_coffee.mp4",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void filterByTitleWithNoResultsText() {
		VideoListActivity video = open(QuizTabTest.home());
		EditText search = video.findViewById(R.id.edtSearchVideo);
		TextView notFound = video.findViewById(R.id.notfound);

		// "HOTEL" matches "hotel", so the filter ignores case.
		search.setText("HOTEL");
		assertTrue(PhoneHost.waitFor(() -> list(video).getAdapter().getCount() == 1));
		assertEquals("Checking in at a hotel", text(row(video, 0), R.id.name0));

		search.setText("zzz");
		// When nothing matches, the list is hidden and the message quotes the query.
		assertTrue(PhoneHost.waitFor(() -> list(video).getVisibility() == View.GONE));
		assertEquals("No results for \"zzz\"", notFound.getText().toString());

		search.setText("");
		assertTrue(PhoneHost.waitFor(() -> list(video).getAdapter().getCount() == 3));
		assertEquals("", notFound.getText().toString());

		// A channel chosen after the search is cleared lists its videos once each in the next search.
		video.findViewById(R.id.btnChannel).performClick();
		ListView channels = video.findViewById(R.id.channel_list);
		channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
		assertTrue(PhoneHost.waitFor(() -> "The th sound".equals(text(row(video, 0), R.id.name0))));
		search.setText("STRESS");
		// Waits for the count to drop, then requires exactly 1, so a video listed twice would
		// fail.
		assertTrue(PhoneHost.waitFor(() -> list(video).getAdapter().getCount() < 3));
		assertEquals(1, list(video).getAdapter().getCount());
	}

	@Test
	public void choosingChannelShowsItsVideos() {
		VideoListActivity video = open(QuizTabTest.home());
		video.findViewById(R.id.btnChannel).performClick();
		ListView channels = video.findViewById(R.id.channel_list);
		// getItem returns the channel name as a String.
		assertEquals("Pronunciation", channels.getAdapter().getItem(1));
		channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);

		assertEquals("Pronunciation", ((TextView) video.findViewById(R.id.title)).getText().toString());
		assertTrue(PhoneHost.waitFor(() -> "The th sound".equals(text(row(video, 0), R.id.name0))));
		assertEquals("Word stress", text(row(video, 1), R.id.item_video_name));
		assertEquals("Questions and intonation", text(row(video, 2), R.id.item_video_name));
		// The channel picker closes once a channel is chosen.
		assertTrue(!channels.isShown());
	}
}
