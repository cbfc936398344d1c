/*
 * Tests the settings screen reached from the home screen's settings button. It covers the two-step
 * rating prompt, the help, rules and about buttons, and the vocabulary screens that settings leads
 * to. Every screen change goes through follow(), which checks the started intent's target class
 * and then builds that activity from it.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;

import host.PhoneHost;

/** Settings (opened from the home screen's settings button) and vocabulary (from settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void yesThenOkSureOpensTheStorePageAndHidesThePrompt() {
		SettingActivity settings = openSettings();
		// The first OK only changes the prompt's text; the second OK opens the store page.
		settings.findViewById(R.id.alert_btnOK).performClick();
		assertEquals("How about a rating on the CHPlay Store, then?", text(settings, R.id.alert_content));
		settings.findViewById(R.id.alert_btnOK).performClick();

		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.zalnovex.speakenglish",
				store.getDataString());
		assertEquals(View.GONE, settings.findViewById(R.id.rating_layout).getVisibility());
		// A freshly built settings screen also hides the prompt, so dismissing it is stored, not
		// just applied to the current view.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.rating_layout).getVisibility());
	}

	@Test
	public void notReallyAsksForFeedbackAndNoThanksClosesThePrompt() {
		SettingActivity settings = openSettings();
		// The first cancel swaps in a feedback question and relabels the cancel button.
		settings.findViewById(R.id.alert_btnCancel).performClick();
		assertEquals("Would you mind giving us some feedback?", text(settings, R.id.alert_content));
		assertEquals("No, thanks", text(settings, R.id.alert_btnCancel));

		settings.findViewById(R.id.alert_btnCancel).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.rating_layout).getVisibility());
		// After the second cancel, no activity has been started.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void helpAndRulesShowTheirPagesAndAboutOpensItsLink() throws IOException {
		SettingActivity settings = openSettings();
		Activity help = follow(settings, R.id.btnHelp, HelpActivity.class);
		assertPage(help.findViewById(R.id.webview), "help.html");

		Activity rules = follow(settings, R.id.btnRules, RulesActivity.class);
		WebView web = rules.findViewById(R.id.rules_webview);
		assertPage(web, "5 Speaking Rules you need to know.html");
		// The shadow web view does not call its client by itself, so onPageFinished is called by
		// hand with the last loaded URL to check that the loading view hides.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, rules.findViewById(R.id.loading).getVisibility());

		settings.findViewById(R.id.btnAboutUs).performClick();
		assertEquals("https://www.facebook.com/examplepage",
				shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void vocabularyListsTheStoredTopicsAndATopicOpensItsWords() {
		Activity vocab = follow(openSettings(), R.id.btnVob, VocabularyActivity.class);
		ListView topics = vocab.findViewById(R.id.listview);
		// The screen lists three stored topics.
		assertEquals(3, topics.getCount());
		View colors = topics.getAdapter().getView(1, null, topics);
		assertEquals("Colors", text(colors, R.id.item_app_name));
		assertNotNull(((ImageView) colors.findViewById(R.id.item_app_icon)).getDrawable());

		// Clicking list position 1 puts 2 in the "vkey" extra, so the key passed on is not the
		// list position.
		topics.performItemClick(colors, 1, 1);
		Intent next = shadowOf(vocab).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("vkey", 0));
		Activity words = Robolectric.buildActivity(VocabularyDetailActivity.class, next).setup().get();
		assertEquals("Colors", text(words.findViewById(R.id.title)));
		ListView list = words.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// The three spaces between the word and its part of speech are part of the expected row
		// format.
		assertEquals("red   (adjective)", text(list.getAdapter().getView(0, null, list), R.id.word_title));
		assertEquals("blue   (adjective)", text(list.getAdapter().getView(1, null, list), R.id.word_title));
	}

	private static SettingActivity openSettings() {
		MainActivity main = PhoneHost.launch();
		return (SettingActivity) follow(main, R.id.btnSetting, SettingActivity.class);
	}

	/** Taps a button and starts the screen it asks for. */
	private static Activity follow(Activity from, int button, Class<? extends Activity> type) {
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Comparing the component's class name makes a button that opens the wrong screen fail
		// here.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The web view loaded this page of the app's assets, and the page is there. */
	private static void assertPage(WebView web, String asset) throws IOException {
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/" + asset, shadow.getLastLoadedUrl());
		// AssetManager.open throws IOException when the asset is missing, so opening and then
		// closing it proves the page exists.
		web.getContext().getAssets().open(asset).close();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
