/*
 * Tests the idioms list and detail screens. The list loads its idioms in the background, so
 * openIdioms waits for an adapter. The search box filters that list, and a row opens the detail
 * screen, whose content is read from the HTML last loaded into its WebView. Audio links in that
 * HTML are caught by the WebView client and played through the shared BaseActivity.auService, from
 * the server until a download saves the clip locally. IdiomListActivity keeps its idioms in the
 * static arrIdioms, which both tests clear so the list loads again.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class IdiomsTest {

	private static IdiomListActivity openIdioms(MainActivity main) {
		MenuRows.tap(main, "Idioms & Phrases");
		IdiomListActivity idioms = Robolectric.buildActivity(IdiomListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = idioms.findViewById(R.id.listview);
		// The list arrives from background work, so waitFor polls until an adapter is set.
		PhoneHost.waitFor(() -> list.getAdapter() != null);
		return idioms;
	}

	private static String html(WebView web) {
		// The shadow keeps the last loadDataWithBaseURL call, and its data is the HTML the
		// assertions search.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void listFilterDetailAndLinkAudio() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// arrIdioms is static and may still hold a filtered or loaded list from an earlier test,
		// so clearing it makes this open load the four idioms again.
		ReflectionHelpers.setStaticField(IdiomListActivity.class, "arrIdioms", null);
		IdiomListActivity idioms = openIdioms(PhoneHost.launch());
		ListView list = idioms.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());

		EditText search = idioms.findViewById(R.id.edtSearchIdiom);
		search.setText("cake");
		// The filter result lands on the main looper, so it is idled after each text change before
		// the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("A piece of cake", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.word_title)).getText().toString());
		// A search with no match is set and then cleared. The empty search must bring back all
		// four rows and leave the not-found text empty.
		search.setText("zzz");
		shadowOf(Looper.getMainLooper()).idle();
		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("", ((TextView) idioms.findViewById(R.id.notfound)).getText().toString());

		// Position 1 of the full list is A piece of cake. Next shows Under the weather, and two
		// previous steps reach Break the ice, the first idiom, where btnPre is disabled.
		list.performItemClick(null, 1, 2);
		Intent next = shadowOf(idioms).getNextStartedActivity();
		IdiomDetailActivity detail = Robolectric.buildActivity(IdiomDetailActivity.class, next).setup().get();
		WebView web = detail.findViewById(R.id.detail_webview);
		assertTrue(html(web).contains("A piece of cake"));
		detail.findViewById(R.id.btnNext).performClick();
		assertTrue(html(web).contains("Under the weather"));
		detail.findViewById(R.id.btnPre).performClick();
		detail.findViewById(R.id.btnPre).performClick();
		assertTrue(html(web).contains("Break the ice"));
		assertFalse(detail.findViewById(R.id.btnPre).isEnabled());

		// A true return means the client handled the asset URL itself. With no local copy, the mp3
		// name is played from the server audio URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"file:///android_asset/idiom/break_the_ice.mp3"));
		assertEquals(toDataSource("http://audio.example/idiom/break_the_ice.mp3"),
				shadowOf(BaseActivity.auService.player).getDataSource());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseActivity.auService.isPlaying());
		// With the clip playing, the play button leaves it not playing after the looper runs.
		detail.findViewById(R.id.btn_play_audio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BaseActivity.auService.isPlaying());
		View down = detail.findViewById(R.id.btn_down_audio);
		File file = new File(Environment.getExternalStorageDirectory(), "SPEAK_EN/break_the_ice.mp3");
		// the download runs as it is started, so Cancel comes before its result
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		down.performClick();
		// Cancel comes while the download task has already run, and it must still clear the
		// selection and leave no file behind.
		detail.findViewById(R.id.download_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(down.isSelected());
		assertFalse(file.exists());
		down.performClick();
		// The second download is not cancelled, so it completes: the button is selected and the
		// file has bytes.
		PhoneHost.waitFor(down::isSelected);
		assertTrue(file.length() > 0);
		// the link now plays the downloaded copy
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"file:///android_asset/idiom/break_the_ice.mp3");
		assertEquals(toDataSource(file.getPath()), shadowOf(BaseActivity.auService.player).getDataSource());
	}

	@Test
	public void aSearchDoesNotNarrowTheScreenOpenedNext() {
		ReflectionHelpers.setStaticField(IdiomListActivity.class, "arrIdioms", null);
		MainActivity main = PhoneHost.launch();
		IdiomListActivity idioms = openIdioms(main);
		((EditText) idioms.findViewById(R.id.edtSearchIdiom)).setText("cake");
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the screen while the search says cake must not carry the narrowed list into the
		// next open, which shows all four idioms.
		idioms.findViewById(R.id.btnCloseIdiom).performClick();
		assertEquals(4, ((ListView) openIdioms(main).findViewById(R.id.listview)).getAdapter().getCount());
	}
}
