package com.zalnovex.speakenglish.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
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
		like(LessonObj.getAll(2, 7, 1).get(1));

		List<LessonObj> liked = LessonObj.getLiked();
		assertEquals("[2, 9]", liked.toString());
		assertEquals("Saying Goodbye", liked.get(0).title);
		assertEquals(7, liked.get(0).cat_id);
		assertEquals(2, liked.get(1).question_number);
		assertEquals("conv/lesson9.mp3", liked.get(1).mp3);
	}

	@Test
	public void addedQuizzesAreNumberedOnFromTheLastStoredId() {
		QuizGameObj.addAllQuiz(Arrays.asList(quiz(7, "Present simple"), quiz(8, "Past simple")));
		QuizGameObj.addAllQuiz(Arrays.asList(quiz(3, "Travel words")));

		List<QuizGameObj> stored = QuizGameObj.getAll(1);
		assertEquals("[1, 2, 3]", stored.toString());
		stored.get(2).decodeContent();
		assertEquals("Travel words", stored.get(2).title);
		assertEquals(3, QuizGameObj.getLastID());
	}

	@Test
	public void transactionBrokenMidwayWritesNothing() {
		List<QuizTopicObj> topics = new ArrayList<>(Arrays.asList(new QuizTopicObj(1, "Grammar", "Tenses"), null));
		assertThrows(NullPointerException.class, () -> QuizTopicObj.AddAllLesson(topics));
		assertEquals(0, QuizTopicObj.getAll().size());

		QuizTopicObj.AddAllLesson(topics.subList(0, 1));
		assertEquals("[1]", QuizTopicObj.getAll().toString());
	}

	private static void like(LessonObj lesson) {
		lesson.isLiked = 1;
		lesson.updateLiked(RuntimeEnvironment.getApplication());
	}

	private static QuizGameObj quiz(int serverId, String title) {
		return new QuizGameObj(serverId, title, "choice", "[]", 2, "1", "", 0, 0, 1);
	}
}
