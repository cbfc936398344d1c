/*
 * Tests the word list and word detail screens: listing, filtering, row audio playback, moving
 * between words, and downloading and deleting a word's audio. The loaded words live in the static
 * arrWords of WordListActivity, so most tests clear it by reflection to force a fresh load.
 * Playback goes through the shared BaseActivity.auService. The main looper is idled, or advanced
 * by four seconds, so rows can switch between the playing animation and the audio button.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {

	private WordListActivity openWords() {
		// The static list outlives other tests, so it is cleared to make the screen load the words
		// again.
		ReflectionHelpers.setStaticField(WordListActivity.class, "arrWords", null);
		return openWords(PhoneHost.launch());
	}

	private WordListActivity openWords(MainActivity main) {
		MenuRows.tap(main, "Word for Speaking");
		Intent next = shadowOf(main).getNextStartedActivity();
		WordListActivity words = Robolectric.buildActivity(WordListActivity.class, next).setup().get();
		ListView list = words.findViewById(R.id.listview);
		// The wait result is not asserted; the callers' assertions fail if the adapter never
		// appears.
		PhoneHost.waitFor(() -> list.getAdapter() != null);
		return words;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String title(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.word_title)).getText().toString();
	}

	@Test
	public void listsFiltersAndPlaysWords() {
		WordListActivity words = openWords();
		ListView list = words.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		// The three spaces between the word and its part of speech are part of the row format.
		assertEquals("appointment   (noun)", title(list, 0));

		EditText search = words.findViewById(R.id.edtSearchWord);
		search.setText("BO");
		// Idling runs the filtering the text change posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("borrow   (verb)", title(list, 0));

		search.setText("xyz");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("No results for \"xyz\"", ((TextView) words.findViewById(R.id.notfound)).getText().toString());

		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("", ((TextView) words.findViewById(R.id.notfound)).getText().toString());
		// Row 1 is "borrow", so its audio comes from that word's address.
		row(list, 1).findViewById(R.id.btnAudio).performClick();
		assertEquals(toDataSource("http://audio.example/words/borrow.mp3"),
				shadowOf(BaseActivity.auService.player).getDataSource());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseActivity.auService.isPlaying());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_animation).getVisibility());
		// Advancing the clock four seconds lets playback end and the row return to its audio
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnAudio).getVisibility());
		// a word that has finished plays again
		row(list, 1).findViewById(R.id.btnAudio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseActivity.auService.isPlaying());
		// and so does one whose detail was opened while it played
		row(list, 1).findViewById(R.id.word_title).performClick();
		Intent next = shadowOf(words).getNextStartedActivity();
		WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, next).setup().get();
		detail.findViewById(R.id.btnBack).performClick();
		// The detail screen's result is handed to the list by hand, because building the
		// activities separately does not deliver it.
		shadowOf(words).receiveResult(next, shadowOf(detail).getResultCode(), null);
		row(list, 1).findViewById(R.id.btnAudio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseActivity.auService.isPlaying());
	}

	@Test
	public void typingOfflineBeforeTheWordsLoadedKeepsTheScreen() {
		// The list is cleared and every network is disconnected before the screen is built, so the
		// words cannot load. Typing must then leave the list hidden without the screen failing.
		ReflectionHelpers.setStaticField(WordListActivity.class, "arrWords", null);
		MainActivity main = PhoneHost.launch();
		MenuRows.tap(main, "Word for Speaking");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		WordListActivity words = Robolectric.buildActivity(WordListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) words.findViewById(R.id.edtSearchWord)).setText("bo");
		assertEquals(View.GONE, words.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aSearchUnderThePlayingWordKeepsTheScreen() {
		WordListActivity words = openWords();
		ListView list = words.findViewById(R.id.listview);
		// Row 4 is playing when a search filters it out of the list.
		row(list, 4).findViewById(R.id.btnAudio).performClick();
		EditText search = words.findViewById(R.id.edtSearchWord);
		// the search hides the playing word until its playback has ended
		search.setText("a");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.btnAudio).getVisibility());
	}

	@Test
	public void theScreenOpenedAgainListsEveryWordAndOutlivesTheLastOnesAudio() {
		// The filter and the audio are both left active when the screen is closed; the reopened
		// screen must list all 5 words, and playback must be over after four seconds.
		ReflectionHelpers.setStaticField(WordListActivity.class, "arrWords", null);
		MainActivity main = PhoneHost.launch();
		WordListActivity words = openWords(main);
		row(words.findViewById(R.id.listview), 4).findViewById(R.id.btnAudio).performClick();
		((EditText) words.findViewById(R.id.edtSearchWord)).setText("BO");
		shadowOf(Looper.getMainLooper()).idle();
		words.findViewById(R.id.btnCloseWord).performClick();

		ListView list = openWords(main).findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(BaseActivity.auService.isPlaying());
	}

	@Test
	public void wordDetailMovesPlaysAndDownloads() {
		// The storage permission is granted up front, because the download writes to external
		// storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WordListActivity words = openWords();
		ListView list = words.findViewById(R.id.listview);
		row(list, 1).findViewById(R.id.word_title).performClick();
		Intent next = shadowOf(words).getNextStartedActivity();
		WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, next).setup().get();
		TextView title = detail.findViewById(R.id.title);
		WebView web = detail.findViewById(R.id.detail_webview);
		assertEquals("borrow", title.getText().toString());
		// The detail page is loaded as HTML data, so its text is checked for the part of speech,
		// the meaning and the example.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("(verb)") && html.contains("To take something that you will give back.")
				&& html.contains("May I borrow your pen?"));

		// Next moves from borrow (index 1) to comfortable (index 2). Two Previous taps reach
		// appointment (index 0), where Previous is disabled.
		detail.findViewById(R.id.btnNext).performClick();
		assertEquals("comfortable", title.getText().toString());
		detail.findViewById(R.id.btnPre).performClick();
		detail.findViewById(R.id.btnPre).performClick();
		assertEquals("appointment", title.getText().toString());
		assertFalse(detail.findViewById(R.id.btnPre).isEnabled());

		detail.findViewById(R.id.btn_play_audio).performClick();
		assertEquals(toDataSource("http://audio.example/words/appointment.mp3"),
				shadowOf(BaseActivity.auService.player).getDataSource());

		View down = detail.findViewById(R.id.btn_down_audio);
		down.performClick();
		PhoneHost.waitFor(down::isSelected);
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "SPEAK_EN/appointment.mp3");
		assertTrue(file.length() > 0);
		// A second tap on a downloaded word opens a confirmation dialog; pressing OK deletes the
		// file and clears the selected state.
		down.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_btnOK).performClick();
		assertFalse(file.exists());
		assertFalse(down.isSelected());

		// back on the list, its rows show the playback again
		detail.findViewById(R.id.btnBack).performClick();
		// The result is handed over by hand, as in the list test.
		shadowOf(words).receiveResult(next, shadowOf(detail).getResultCode(), null);
		row(list, 2).findViewById(R.id.btnAudio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.image_animation).getVisibility());
	}
}
