/*
 * Checks the screen that FavouriteActivity shows for both the Favourite and the History menu rows.
 * Likes made in a lesson list and lessons opened from it appear here, and unliking a lesson here
 * is written back to LessonObj's liked set. A level picked from this screen's menu finishes it and
 * returns the choice to MainActivity as an activity result. The helpers build the list screen from
 * the intent MainActivity started for a result. They read rows by asking the adapter for fresh
 * views, so no layout pass is needed.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.LessonObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.PhoneHost;

/** The Favourite and History lists, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	@Test
	public void likedLessonIsListedUnderFavouriteAndUnlikingThereIsStored() {
		MainActivity main = PhoneHost.launch();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		TalkEngActivity talk = Robolectric.buildActivity(TalkEngActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Liking row 0 of the first cell's lesson list is what puts exactly one entry, Meeting a
		// New Neighbour, under Favourite.
		row(talk, 0).findViewById(R.id.lesson_like).performClick();

		FavouriteActivity fav = open(main, "Favourite");
		assertEquals("Favourite", text(fav, R.id.title));
		assertEquals(1, list(fav).getCount());
		assertEquals("Meeting a New Neighbour", text(row(fav, 0), R.id.lesson_title));

		row(fav, 0).findViewById(R.id.lesson_like).performClick();
		// The unlike tap on the Favourite row reaches LessonObj's stored liked set and leaves it
		// empty.
		assertTrue(LessonObj.getLiked().isEmpty());
	}

	@Test
	public void openedLessonIsListedUnderHistoryAndTheMenuSwitchesToFavourite() {
		MainActivity main = PhoneHost.launch();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		TalkEngActivity talk = Robolectric.buildActivity(TalkEngActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Tapping row 1 and building the ConverTabActivity it starts is what lets History then
		// list Trying on Shoes.
		row(talk, 1).performClick();
		Robolectric.buildActivity(ConverTabActivity.class, shadowOf(talk).getNextStartedActivity()).setup();

		FavouriteActivity history = open(main, "History");
		assertEquals("History", text(history, R.id.title));
		assertEquals(1, list(history).getCount());
		assertEquals("Trying on Shoes", text(row(history, 0), R.id.lesson_title));

		// The menu inside the list screen switches it in place from History to Favourite.
		// Favourite is empty because nothing was liked in this test.
		MenuRows.tap(history, "Favourite");
		assertEquals("Favourite", text(history, R.id.title));
		assertEquals(0, list(history).getCount());
	}

	@Test
	public void levelChosenInTheListsMenuIsShownOnTheHomeScreen() {
		MainActivity main = PhoneHost.launch();
		FavouriteActivity history = open(main, "History");
		// Choosing a level here finishes the list screen with a result instead of opening the
		// level inside it.
		MenuRows.tap(history, "Business Conversation");

		ShadowActivity historyShadow = shadowOf(history);
		assertTrue(history.isFinishing());
		// Robolectric does not deliver results itself, so the finishing screen's code and intent
		// are handed to main against the request main made.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				historyShadow.getResultCode(), historyShadow.getResultIntent());
		assertEquals("Business Conversations", text(main, R.id.title));
		GridView grid = main.findViewById(R.id.gridview);
		// Cell 0 of the business level is Meetings, read from a fresh adapter view.
		assertEquals("Meetings", text(grid.getAdapter().getView(0, null, grid), R.id.sub_name));
	}

	/** Picks a row of the home menu that opens the lists and starts the screen it asks for. */
	private static FavouriteActivity open(MainActivity main, String name) {
		// peek leaves the request on main's queue, so the level test can still take it with
		// getNextStartedActivityForResult when it delivers the result.
		MenuRows.tap(main, name);
		Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FavouriteActivity.class, next).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listview);
	}

	/**
	 * The adapter builds a new view for position i with no recycled view, so any row can be read
	 * whether or not it is laid out.
	 */
	private static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Reads a TextView by id on an activity; the overload below does the same on a row view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
