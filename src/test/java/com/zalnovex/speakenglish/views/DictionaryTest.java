/*
 * Drives the dictionary dialog opened from the home menu. Typing "le" shows the matching entries,
 * and a row's audio button plays its mp3 through BaseActivity.mp3Service. Tapping the row loads
 * the entry's HTML into the dialog's WebView and shows the detail pane, and following a link in
 * that page loads another entry. Each step finishes asynchronously, so every check polls with
 * PhoneHost.waitFor.
 */
package com.zalnovex.speakenglish.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.models.LMWordObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import host.PhoneHost;

/** The dictionary from the home menu's "Dictionary" row. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/**
	 * Reads back the HTML last passed to loadDataWithBaseURL, or "" before any page has loaded, so
	 * the waits below can call contains() without a null check.
	 */
	private static String shown(WebView web) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	@Test
	public void searchesPlaysOpensAndFollowsLinks() {
		MenuRows.tap(PhoneHost.launch(), "Dictionary");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dict_edtSearch)).setText("le");
		ListView list = d.findViewById(R.id.dict_listview);
		assertTrue(PhoneHost.waitFor(() -> list.getVisibility() == View.VISIBLE));
		ListAdapter rows = list.getAdapter();
		// Four entries in the served sample data start with "le"; index 2 is "lesson", which the
		// audio and detail steps below reuse.
		assertEquals(4, rows.getCount());
		assertEquals("lesson", ((LMWordObj) rows.getItem(2)).title);

		rows.getView(2, null, list).findViewById(R.id.btnAudio).performClick();
		MediaPlayer player = BaseActivity.mp3Service.player;
		assertTrue(PhoneHost.waitFor(player::isPlaying));
		assertEquals(DataSource.toDataSource(
				"http://audio.example/MobilePhL/Dictionary/LongmanDict/media/mp3/lesson_br.mp3"),
				shadowOf(player).getDataSource());

		WebView web = d.findViewById(R.id.dict_webview);
		rows.getView(2, null, list).performClick();
		assertTrue(PhoneHost.waitFor(() -> shown(web).contains("a time when someone is taught")));
		assertEquals(View.VISIBLE, d.findViewById(R.id.dict_layout_detail).getVisibility());

		// the entry's link "/dictionary/learn", resolved against the page's file:/// base
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///dictionary/learn"));
		assertTrue(PhoneHost.waitFor(() -> shown(web).contains("to get knowledge")));
	}
}
