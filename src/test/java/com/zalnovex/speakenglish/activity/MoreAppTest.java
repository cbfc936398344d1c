/*
 * Tests the reference apps screen, which loads its app list and icons in the background. The
 * screen keeps the icons as files in ProcessBitmap.LINK_FOLDER. The first test waits for all three
 * icons. It then plants a cached icon the server does not send and opens the screen again to see
 * that the cached file is shown. The second test holds the loading task back with a paused
 * executor, so the screen is destroyed while its loading dialog is still up.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.utils.ProcessBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {

	/**
	 * Builds a fresh row and returns its icon bitmap, or null while no drawable is set, so waitFor
	 * can poll for loaded icons.
	 */
	private static Bitmap icon(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.item_app_icon)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void appsListedIconsCachedAndLinkOpened() throws Exception {
		MainActivity main = PhoneHost.launch();
		MenuRows.tap(main, "Reference Apps");
		Intent open = shadowOf(main).getNextStartedActivity();
		MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
		ListView list = more.findViewById(R.id.more_listView);
		// Icons arrive after the list itself, so the wait covers the adapter and all three icons.
		PhoneHost.waitFor(() -> list.getAdapter() != null && icon(list, 0) != null && icon(list, 1) != null && icon(list, 2) != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Word Cards", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_app_name)).getText().toString());
		// The served icon for row 0 is 8 pixels wide, which tells it apart from the 3-pixel cached
		// file planted below.
		assertEquals(8, icon(list, 0).getWidth());
		assertTrue(new File(ProcessBitmap.LINK_FOLDER, "appthumb1_1.png").length() > 0);
		// a cached icon the server does not have: the second open must show it
		File cached = new File(ProcessBitmap.LINK_FOLDER, "appthumb2_2.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// A 3 by 3 PNG is written, so a 3-pixel icon in the second open can only have come
			// from this file.
			Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Built again from the same intent: row 0 keeps its 8-pixel icon, and row 1 shows the
		// 3-pixel cached one.
		MoreAppActivity again = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
		ListView againList = again.findViewById(R.id.more_listView);
		PhoneHost.waitFor(() -> againList.getAdapter() != null);
		assertEquals(8, icon(againList, 0).getWidth());
		assertEquals(3, icon(againList, 1).getWidth());

		// Position 1 is Word Cards, and its click opens that app's store page as a VIEW intent.
		againList.performItemClick(null, 1, 2);
		Intent view = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.wordcards"), view.getData());
	}

	@Test
	public void closedWhileLoadingTakesItsDialogAlong() {
		MainActivity main = PhoneHost.launch();
		MenuRows.tap(main, "Reference Apps");
		// Set before the screen is built, so its loading task is queued but never run and the
		// loading dialog stays shown.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the reply is still to come
		ActivityController<MoreAppActivity> more = Robolectric.buildActivity(MoreAppActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Dialogs of other activities are also in the shown list, so the one whose context wraps
		// this screen is picked.
		Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == more.get()).findFirst().get();
		// Tearing the screen down through pause, stop and destroy must dismiss its loading dialog.
		more.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}
}
