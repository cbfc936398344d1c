/*
 * Follows the Shopping cell from the home grid into its lesson list, then into a lesson and back.
 * A like on a row is checked against LessonObj's stored liked set. Opening a row starts
 * ConverTabActivity with the row index, and the lessons are shared through its static arrLesson.
 * The back result is delivered by hand, so the list redraws with the completed mark.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.LessonObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.PhoneHost;

/** A home grid cell opens its lesson list; liking is stored; a tap opens the tabbed lesson,
 * and coming back shows it completed. */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

	@Test
	public void gridCellListsLessonsLikesAndOpensLesson() {
		MainActivity main = PhoneHost.launch();
		GridView grid = main.findViewById(R.id.gridview);
		// Cell 1 is Shopping in the beginner level that the home screen starts on.
		grid.performItemClick(null, 1, 0); // "Shopping"
		Intent open = shadowOf(main).getNextStartedActivity();
		TalkEngActivity list = Robolectric.buildActivity(TalkEngActivity.class, open).setup().get();
		// Idling lets the list lay out its rows, so getChildAt can read them.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Shopping", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView rows = list.findViewById(R.id.listview);
		assertEquals(2, rows.getChildCount());
		assertEquals("Buying Fruit", ((TextView) rows.getChildAt(0).findViewById(R.id.lesson_title)).getText().toString());
		assertEquals("Trying on Shoes", ((TextView) rows.getChildAt(1).findViewById(R.id.lesson_title)).getText().toString());

		rows.getChildAt(1).findViewById(R.id.lesson_like).performClick();
		// The like is stored at once in LessonObj's liked set, and the row's like view turns
		// selected.
		assertEquals("[4]", LessonObj.getLiked().toString());
		assertTrue(rows.getChildAt(1).findViewById(R.id.lesson_like).isSelected());

		rows.getChildAt(1).performClick();
		Intent lesson = shadowOf(list).getNextStartedActivity();
		assertEquals(ConverTabActivity.class.getName(), lesson.getComponent().getClassName());
		// The index extra is the tapped position, and arrLesson holds the same list, so entry 1 is
		// the tapped lesson.
		assertEquals(1, lesson.getIntExtra("index", -1));
		assertEquals("Trying on Shoes", ConverTabActivity.arrLesson.get(1).title);

		// Back from the lesson (RESULT_OK) redraws the rows: the opened lesson shows as completed.
		ConverTabActivity tab = Robolectric.buildActivity(ConverTabActivity.class, lesson).setup().get();
		tab.findViewById(R.id.btnBack).performClick();
		// The tab's result code is handed to the list against the intent that started the tab, and
		// the idle then lets the rows redraw.
		shadowOf(list).receiveResult(lesson, shadowOf(tab).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.lesson_completed).getVisibility());
		// Only the opened row is marked, because row 0 was never opened in this test.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.lesson_completed).getVisibility());
	}
}
