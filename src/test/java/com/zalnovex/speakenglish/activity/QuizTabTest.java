/*
 * Drives the English Test screen under Robolectric. Each test opens it from the home menu and
 * waits until the first topic page has settled. It then checks the topic tabs, the quiz rows, a
 * played quiz's score, and what the quiz tables hold. The helpers read everything from the views:
 * the pager adapter hands out each topic's page, the tab strip's first child holds one text view
 * per tab, and each quiz row is read by its title and description text views. Tests that seed the
 * tables do so after home() and before the screen is opened.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.tab_quiz.QuizPageAdapter;
import com.zalnovex.speakenglish.models.QuizGameObj;
import com.zalnovex.speakenglish.models.QuizTopicObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.PhoneHost;

/** English Test: topics as tabs, their quizzes, load more, playing a quiz and its score. */
@RunWith(RobolectricTestRunner.class)
public class QuizTabTest {

	/**
	 * Starts the host, then builds the home screen through its full lifecycle. It is
	 * package-visible because VideoTest reuses it to reach the home screen.
	 */
	static MainActivity home() {
		PhoneHost.start();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity consumes the intent the tap started, so every screen built here needs
	 * a fresh tap on the menu row.
	 */
	private static QuizTabActivity openTest(MainActivity main) {
		MenuRows.tap(main, "English Test");
		return Robolectric.buildActivity(QuizTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * The fragment at index must already have created its view, or getView() returns null and this
	 * call throws.
	 */
	private static ListView page(QuizTabActivity quiz, int index) {
		ViewPager pager = quiz.findViewById(R.id.viewpager);
		return ((QuizPageAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listview);
	}

	/**
	 * A header on the list is treated as an unfinished load, since the pull tests wait for it to
	 * go. getChildCount counts laid-out rows only, so rows means the rows currently drawn.
	 */
	private static boolean shows(QuizTabActivity quiz, int rows) {
		ViewPager pager = quiz.findViewById(R.id.viewpager);
		return pager.getAdapter() != null && page(quiz, 0).getHeaderViewsCount() == 0
				&& page(quiz, 0).getChildCount() == rows;
	}

	/**
	 * Joins the tab titles with commas in strip order, for example "Vocabulary,Phrasal
	 * verbs,Prepositions,Grammar". It assumes every child of the strip is a TextView.
	 */
	private static String tabs(QuizTabActivity quiz) {
		LinearLayout strip = (LinearLayout) ((ViewGroup) quiz.findViewById(R.id.tabs)).getChildAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++)
			s.append(i > 0 ? "," : "").append(((TextView) strip.getChildAt(i)).getText());
		return s.toString();
	}

	/** A quiz row as shown: its title and its question count or score. */
	private static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return ((TextView) v.findViewById(R.id.game_name)).getText() + ": "
				+ ((TextView) v.findViewById(R.id.game_desc)).getText();
	}

	/**
	 * Sends a down at y=10, a move to y=200 and an up there, which is a 190-pixel drag from near
	 * the top. The timestamps rise 0, 50, 100 ms so the events form one stroke.
	 */
	private static void pullDown(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	/** The loading dialogs this screen has shown, oldest first. */
	private static List<Dialog> loadings(QuizTabActivity quiz) {
		// Keeps only dialogs whose base context is this activity and whose layout has the progress
		// title, so dialogs from other screens and other dialog kinds are not counted. The cast
		// assumes each shown dialog's context is a ContextWrapper.
		return ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == quiz
				&& d.findViewById(R.id.dialogProgressBar_title) != null).collect(Collectors.toList());
	}

	/**
	 * The same button is tapped twice: the first tap grades the chosen option and the second moves
	 * on.
	 */
	private static void answer(QuizTabActivity quiz, int option) {
		quiz.findViewById(option).performClick();
		quiz.findViewById(R.id.btnCheckAnswer).performClick(); // check
		quiz.findViewById(R.id.btnCheckAnswer).performClick(); // continue
	}

	@Test
	public void playedQuizScoreIsStoredAndShown() {
		MainActivity main = PhoneHost.launch();
		QuizTabActivity quiz = openTest(main);
		assertTrue(PhoneHost.waitFor(() -> shows(quiz, 2)));
		assertEquals("Vocabulary,Phrasal verbs,Prepositions,Grammar", tabs(quiz));
		ListView list = page(quiz, 0);
		assertEquals("At the restaurant: 2 Questions", row(list, 0));

		list.getChildAt(0).performClick();
		// Idling runs the work the click posted, so the quiz view exists before its title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("At the restaurant", ((TextView) quiz.findViewById(R.id.q_title)).getText().toString());
		answer(quiz, R.id.b); // "the menu": right
		answer(quiz, R.id.b); // "the waiter": wrong
		// One right answer out of two questions gives 1/2.
		assertEquals("1/2", ((TextView) quiz.findViewById(R.id.result_score)).getText().toString());
		quiz.findViewById(R.id.btnBack).performClick();

		// The existing row now shows the stored score in place of the question count, without the
		// screen being reopened.
		assertEquals("At the restaurant: Your score: 1/2", row(list, 0));
		QuizGameObj stored = QuizGameObj.getAll(4).get(0);
		// The title field is compared only after decodeContent(), because that call fills it from
		// the stored content.
		stored.decodeContent();
		assertEquals("At the restaurant", stored.title);
		assertEquals(1, stored.isCompleted);
		assertEquals(1, stored.num_result);
	}

	@Test
	public void secondOpenShowsStoredTopicsAndQuizzesOffline() {
		MainActivity main = home();
		openTest(main);
		// Waits until both topics, 3 and 4, have two quizzes stored, so that after going offline
		// the second open can rely on the tables alone.
		assertTrue(PhoneHost.waitFor(() -> QuizGameObj.getAll(3).size() == 2 && QuizGameObj.getAll(4).size() == 2));
		// Marks every network the manager reports as disconnected.
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);

		QuizTabActivity again = openTest(main);
		assertTrue(PhoneHost.waitFor(() -> shows(again, 2)));
		assertEquals("Vocabulary,Phrasal verbs,Prepositions,Grammar", tabs(again));
		// Row 1 of the first page must come from stored data, since nothing can be fetched now.
		assertEquals("Travel words: 2 Questions", row(page(again, 0), 1));
	}

	@Test
	public void lastTabTappedFirstShowsItsOwnQuizzes() {
		QuizTabActivity quiz = openTest(home());
		assertTrue(PhoneHost.waitFor(() -> shows(quiz, 2)));
		((ViewGroup) ((ViewGroup) quiz.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
		assertTrue(PhoneHost.waitFor(() -> page(quiz, 3).getChildCount() == 2));
		assertEquals("Present simple: 2 Questions", row(page(quiz, 3), 0));
	}

	@Test
	public void pullingDownAtTheTopAddsNewerQuizzes() {
		MainActivity main = home();
		// Seeds topic 1 with a single quiz, so the screen first shows exactly one row.
		QuizTopicObj.AddAllLesson(Arrays.asList(new QuizTopicObj(1, "Grammar", "Verb tenses")));
		QuizGameObj.addAllQuiz(Arrays.asList(new QuizGameObj(1, "Present simple", "choice", "[]", 2, "1", "", 0, 0, 1)));
		QuizTabActivity quiz = openTest(main);
		assertTrue(PhoneHost.waitFor(() -> shows(quiz, 1)));

		ListView list = page(quiz, 0);
		pullDown(list);
		assertTrue(PhoneHost.waitFor(() -> shows(quiz, 2)));
		// The quiz the pull fetched lands above the stored one.
		assertEquals("Past simple: 3 Questions", row(list, 0));
		assertEquals("Present simple: 2 Questions", row(list, 1));
		// Both quizzes are now stored under 1.
		assertEquals(2, QuizGameObj.getAll(1).size());
	}

	@Test
	public void pullingDownAnEmptyTopicAsksTheServerEachTime() {
		MainActivity main = home();
		// The only topic has no stored quizzes, so every open and every pull has to ask the
		// server.
		QuizTopicObj.AddAllLesson(Arrays.asList(new QuizTopicObj(9, "Idioms", "Common sayings")));
		QuizTabActivity quiz = openTest(main);
		// Round 1 is the opening load, and rounds 2 and 3 are pulls. Each round waits for exactly
		// i loading dialogs, with the newest one closed. A pull that skipped the request would
		// leave the count at i-1, and the wait would then fail.
		for (int i = 1; i <= 3; i++) {
			if (i > 1)
				pullDown(page(quiz, 0));
			// Effectively final copy of i, so the lambda below can use it.
			int shown = i;
			assertTrue(PhoneHost.waitFor(() -> loadings(quiz).size() == shown && !loadings(quiz).get(shown - 1).isShowing()));
		}
	}

	@Test
	public void pullingDownWithNothingNewAddsNothing() {
		QuizTabActivity quiz = openTest(home());
		assertTrue(PhoneHost.waitFor(() -> shows(quiz, 2)));
		ListView list = page(quiz, 0);
		pullDown(list);
		// The header going away shows the pull finished. The list and the table both still hold 2
		// quizzes.
		assertTrue(PhoneHost.waitFor(() -> list.getHeaderViewsCount() == 0));
		assertEquals(2, list.getCount());
		assertEquals(2, QuizGameObj.getAll(4).size());
	}
}
