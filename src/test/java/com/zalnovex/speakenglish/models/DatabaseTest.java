/*
 * Marks two lessons liked by setting isLiked to 1 and calling updateLiked, then checks that
 * LessonObj.getLiked returns both with their fields read back from the database; start() first
 * resets the phone host.
 */
package com.zalnovex.speakenglish.models;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.PhoneHost;

/** The app's own queries over the ActiveAndroid stand-in (stubs/src/main/java/com/activeandroid). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Before
	public void start() {
		PhoneHost.start();
	}

	@Test
	public void likedLessonsComeBackInIdOrderWithTheirFields() {
		like(LessonObj.getAll(2, 9, 5).get(0));
		// This lesson is liked second, yet it is expected first below (cat_id 7, title "Saying
		// Goodbye"), so getLiked's order is not the order in which lessons were liked.
		like(LessonObj.getAll(2, 7, 1).get(1));

		List<LessonObj> liked = LessonObj.getLiked();
		assertEquals("[2, 9]", liked.toString());
		assertEquals("Saying Goodbye", liked.get(0).title);
		assertEquals(7, liked.get(0).cat_id);
		assertEquals(2, liked.get(1).question_number);
		assertEquals("conv/lesson9.mp3", liked.get(1).mp3);
	}

	private static void like(LessonObj lesson) {
		lesson.isLiked = 1;
		lesson.updateLiked(RuntimeEnvironment.getApplication());
	}
}
