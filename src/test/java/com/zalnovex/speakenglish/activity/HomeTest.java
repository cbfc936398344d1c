/*
 * Covers the start path from SplashActivity to MainActivity and the home screen's side menu. The
 * test waits until the splash starts MainActivity and then builds MainActivity from that intent.
 * The tests read the level grid and the update dialog raised by the version check, and check the
 * intent that each menu row starts. Two tests drive the floating translate service through back
 * presses. In those tests, overlay permission is set through ShadowSettings and the translate
 * preference is written before launch. The pick helper opens the menu, taps a row and returns the
 * menu list, so a test can check afterwards whether the menu closed.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.FloatingTranslateService;
import com.zalnovex.speakenglish.models.MenuObj;
import com.zalnovex.speakenglish.models.SubCatObj;
import com.zalnovex.speakenglish.views.DialogDictionary;
import com.zalnovex.speakenglish.views.DialogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import host.PhoneHost;

/** The start (splash to home screen) and the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Collects each grid item's SubCatObj name in adapter order, so a whole level's cells can be
	 * compared with one list.
	 */
	private static List<String> gridNames(MainActivity main) {
		ListAdapter a = ((GridView) main.findViewById(R.id.gridview)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((SubCatObj) a.getItem(i)).name);
		return names;
	}

	/** Opens the menu, checks it is shown and taps the row with this name; returns the menu list. */
	private static ListView pick(MainActivity main, String name) {
		// The menu list is returned so callers can check after the tap that it has closed, as the
		// level test does.
		MenuRows.tap(main, name, () -> assertTrue(main.findViewById(R.id.menu_list).isShown()));
		return main.findViewById(R.id.menu_list);
	}

	@Test
	public void startShowsBeginnerGridUpdateDialogAndSharedApps() {
		// The static shared-app list would survive from an earlier test, so it is cleared and the
		// menu rows checked at the end must come from this start.
		BaseActivity.arrAppShare = null;
		PhoneHost.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The splash starts MainActivity only after background work, so waitFor polls. The
		// one-slot array carries the found intent out, since a lambda cannot assign a local
		// variable.
		assertTrue(PhoneHost.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		assertEquals("Beginner Conversations", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals(List.of("Greetings", "Shopping"), gridNames(main));
		GridView grid = main.findViewById(R.id.gridview);
		// Both cells must hold a bitmap drawable; a missing icon fails the cast or the not-null
		// check.
		for (int i = 0; i < 2; i++) {
			ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.sub_icon);
			assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		}

		// The server's 1.36 is newer than the app's 1.35.
		assertTrue(PhoneHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogMessage));
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("New version", ((TextView) update.findViewById(R.id.dialog_msg_title)).getText().toString());
		// OK on the update dialog starts a VIEW intent on the app's own store page.
		update.findViewById(R.id.dialog_msg_btnOK).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.zalnovex.speakenglish", store.getDataString());

		// The shared apps are rows of the menu; a tap opens the app's store page.
		ListView list = pick(main, "Word Cards");
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((MenuObj) list.getAdapter().getItem(i)).name);
		assertTrue(rows.containsAll(List.of("Grammar Practice", "Word Cards", "Daily Listening")));
		assertEquals("market://details?id=com.example.wordcards", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuSwitchesLevelAndOpensScreens() {
		MainActivity main = PhoneHost.launch();
		ListView list = pick(main, "Business Conversation");
		// A level row closes the menu and switches both the title and the grid to the business
		// level.
		assertFalse(list.isShown());
		assertEquals("Business Conversations", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals(List.of("Meetings", "Phone Calls"), gridNames(main));

		// Each menu row paired with the screen class it must start. Favourite and History share
		// one screen and differ only in the isFav extra.
		Object[][] screens = {
				{ "Favourite", FavouriteActivity.class }, { "History", FavouriteActivity.class },
				{ "Word for Speaking", WordListActivity.class }, { "Idioms & Phrases", IdiomListActivity.class },
				{ "Radio Online", RadioActivity.class }, { "Help", HelpActivity.class },
				{ "Setting", SettingActivity.class }, { "Reference Apps", MoreAppActivity.class } };
		for (Object[] s : screens) {
			pick(main, (String) s[0]);
			Intent next = shadowOf(main).getNextStartedActivity();
			// The row name is the assertion message, so a failure shows which row started the
			// wrong screen.
			assertEquals(s[0].toString(), ((Class<?>) s[1]).getName(), next.getComponent().getClassName());
			if (s[1] == FavouriteActivity.class)
				assertEquals(s[0].equals("Favourite"), next.getBooleanExtra("isFav", false));
		}

		// These rows leave the app: each starts a VIEW intent on the store page of the given
		// package.
		String[][] links = { { "PRO Version (No Ads)", "com.zalnovex.everydayenglishpro" },
				{ "Feedback & Rating", "com.zalnovex.everydayenglish" } };
		for (String[] l : links) {
			pick(main, l[0]);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=" + l[1], view.getDataString());
		}

		// Scrolling hands row 0's view back for the separator below it, which takes no clicks.
		ListAdapter a = list.getAdapter();
		// Row 0's view is passed as the recycled view for position 1, and the click that follows
		// must start nothing.
		a.getView(1, a.getView(0, null, list), list).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		// Dictionary opens a dialog in place rather than a screen, and the menu still closes.
		list = pick(main, "Dictionary");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDictionary);
		assertFalse(list.isShown());
	}

	@Test
	public void overlayAllowedLaterRunsTheOperationAskedFor() {
		MainActivity main = PhoneHost.launch();
		// With translate on, the floating button flagged as added and overlays denied, the back
		// press starts the overlay permission screen.
		BaseActivity.isShowTranslate = true;
		FloatingTranslateService.isAdded = true;
		ShadowSettings.setCanDrawOverlays(false);
		main.onBackPressed();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		// Drains every service start queued so far, so the next one read can only come from the
		// permission result.
		while (shadowOf(main).getNextStartedService() != null)
			;
		ShadowSettings.setCanDrawOverlays(true);
		// Once overlays are allowed, the result runs the operation that was asked for, seen as a
		// service start carrying OPERATION_CLOSE.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(FloatingTranslateService.OPERATION_CLOSE, shadowOf(main).getNextStartedService().getIntExtra("operation", 0));
		// isAdded is static and would leak into later tests, so it is set back here.
		FloatingTranslateService.isAdded = false;
	}

	/** The floating translate button (translate setting on) goes with its service, and two backs close it once. */
	@Test
	public void floatingTranslateButtonLeavesWithServiceAndClosesOnBack() {
		// The preference is written before launch so MainActivity starts with translate on; commit
		// writes it before returning.
		RuntimeEnvironment.getApplication().getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE).edit().putBoolean("isTranslate", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		MainActivity main = PhoneHost.launch();
		// Creating and then destroying the service must leave isAdded false, so the button goes
		// away with its service.
		Robolectric.buildService(FloatingTranslateService.class, BaseActivity.floatingIntent).create().destroy();
		assertFalse(FloatingTranslateService.isAdded);

		ServiceController<FloatingTranslateService> floating = Robolectric.buildService(
				FloatingTranslateService.class, BaseActivity.floatingIntent).create();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Services started during launch are cleared, so the two taken next are the ones queued by
		// the back presses.
		app.clearStartedServices();
		main.onBackPressed();
		main.onBackPressed(); // before the service has the first close
		// The two queued close intents reach the service in order, with start ids 1 and 2, and the
		// button ends up not added.
		floating.withIntent(app.getNextStartedService()).startCommand(0, 1);
		floating.withIntent(app.getNextStartedService()).startCommand(0, 2);
		assertFalse(FloatingTranslateService.isAdded);
	}
}
