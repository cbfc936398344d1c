/*
 * Drives the translate dialog from the home menu through its views. pickTo opens the
 * target-language list and clicks the row whose LangObj name matches, and send types into the
 * source field and taps Send. Results are read from the dialog's TextViews and from the latest
 * toast. The tests cover a translation with audio, a translation without audio, the kept language
 * choice on a new MainActivity, the two refusals, and a connection failure forced by pointing the
 * HTTP proxy at a closed port.
 */
package com.zalnovex.speakenglish.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.activity.MainActivity;
import com.zalnovex.speakenglish.models.LangObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;

import host.PhoneHost;

/** The translate dialog from the home menu's "Translate" row. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

	private static Dialog openTranslate(MainActivity main) {
		MenuRows.tap(main, "Translate");
		return ShadowDialog.getLatestDialog();
	}

	private static void pickTo(Dialog d, String lang) {
		d.findViewById(R.id.btnToLang).performClick();
		ListView langs = d.findViewById(R.id.translate_listview);
		for (int i = 0; i < langs.getAdapter().getCount(); i++)
			if (lang.equals(((LangObj) langs.getAdapter().getItem(i)).name)) {
				langs.performItemClick(langs.getAdapter().getView(i, null, langs), i, i);
				return;
			}
		// Reached only when no row's name matches, so a misspelt language fails the test here
		// instead of at a later assertion.
		fail("no language " + lang);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void send(Dialog d, String content) {
		((EditText) d.findViewById(R.id.translate_edtFrom)).setText(content);
		d.findViewById(R.id.translate_btnSend).performClick();
	}

	/**
	 * Casts the latest toast's view to TextView; if no toast has been shown since the last reset,
	 * getLatestToast gives null, which is what the failure test waits on.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void translatesPlaysAudioAndKeepsLanguages() {
		Dialog d = openTranslate(PhoneHost.launch());
		assertEquals("English", text(d, R.id.translate_txtFrom));
		pickTo(d, "French");
		assertEquals("French", text(d, R.id.translate_txtTo));

		send(d, "Hello");
		assertTrue(PhoneHost.waitFor(() -> text(d, R.id.translate_edtTo).equals("Bonjour")));
		d.findViewById(R.id.translate_btnAudio).performClick();
		MediaPlayer player = BaseActivity.auService.player;
		assertTrue(PhoneHost.waitFor(player::isPlaying));
		assertEquals(DataSource.toDataSource("http://audio.example/tts/fr_bonjour.mp3"),
				shadowOf(player).getDataSource());

		// a reply with no audio shows no audio button
		send(d, "friend");
		assertTrue(PhoneHost.waitFor(() -> text(d, R.id.translate_edtTo).equals("ami")));
		assertEquals(View.GONE, d.findViewById(R.id.translate_btnAudio).getVisibility());

		// the home screen opened again shows the languages chosen before
		Dialog again = openTranslate(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("English", text(again, R.id.translate_txtFrom));
		assertEquals("French", text(again, R.id.translate_txtTo));
	}

	@Test
	public void refusesSameLanguageAndEmptyText() {
		Dialog d = openTranslate(PhoneHost.launch());
		pickTo(d, "English");
		send(d, "Hello");
		assertEquals("Please select the language to translate.", toast());

		pickTo(d, "Spanish");
		send(d, "   ");
		assertEquals("Please input your content", toast());
		// Whitespace-only input produces no translation, so the target field stays empty.
		assertEquals("", text(d, R.id.translate_edtTo));
	}

	@Test
	public void refusedConnectionShowsTheFailure() throws Exception {
		Dialog d = openTranslate(PhoneHost.launch());
		pickTo(d, "Spanish");
		// Saves the proxy port that StubServer.start set, so the finally block can restore it for
		// later tests in the same JVM.
		String port = System.getProperty("http.proxyPort");
		// Binds an ephemeral port and closes it at once, which leaves a port with nothing
		// listening, so requests sent through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		Dialog progress;
		try {
			// Clears earlier toasts so that the wait below ends only on a toast raised by this
			// send.
			ShadowToast.reset();
			send(d, "Hello");
			progress = ShadowDialog.getLatestDialog(); // before the update check's reply may show its dialog
			assertTrue(PhoneHost.waitFor(() -> ShadowToast.getLatestToast() != null));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("Can not connect to server", toast());
		assertEquals("", text(d, R.id.translate_edtTo));
		// The progress dialog captured right after Send must also be dismissed when the request
		// fails.
		assertFalse(progress.isShowing());
	}
}
