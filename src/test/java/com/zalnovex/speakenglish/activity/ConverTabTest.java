/*
 * Drives ConverTabActivity under Robolectric: its Listen, Practice and Quiz pages, moving between
 * lessons, downloading and removing audio, repeat, and voice recording. Each test first calls
 * open. It launches the home screen through PhoneHost, taps the first grid cell, and builds the
 * lesson list and then the tab screen from the intents those screens started, keeping the tab
 * screen in tab. Helpers find a page fragment's view, read texts and list rows, check what the
 * shared audio service is playing, and read the latest toast. The main looper is idled by hand
 * after steps whose effects are posted rather than run at once.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.tabpage.ListenPageActivity;
import com.zalnovex.speakenglish.activity.tabpage.PracticePageActivity;
import com.zalnovex.speakenglish.activity.tabpage.QuizPageActivity;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.views.DialogTranslate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import host.PhoneHost;

/** The tabbed lesson opened from the Beginner subcategory "Greetings" (lessons 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class ConverTabTest {
	/**
	 * Tab screen from the most recent open call; page, speakEn and the tests all read through it.
	 */
	private ConverTabActivity tab;

	/** Home grid "Greetings", then the lesson in the given row of its list. */
	private void open(int row) {
		MainActivity main = PhoneHost.launch();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// A started activity is not launched by itself here, so the test builds it from the intent
		// that MainActivity fired.
		TalkEngActivity list = Robolectric.buildActivity(TalkEngActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Lets posted work finish so the list's rows exist as child views before getChildAt picks
		// one.
		idle();
		((ListView) list.findViewById(R.id.listview)).getChildAt(row).performClick();
		tab = Robolectric.buildActivity(ConverTabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the fragments attached to the tab screen and returns the view of the first one of
	 * this class; if none matches, it fails with the class's simple name.
	 */
	private View page(Class<? extends Fragment> type) {
		for (Fragment f : tab.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		throw new AssertionError(type.getSimpleName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String row(View page, int i) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so rows
		// that are not laid out can still be read; each row is expected to be a TextView.
		return ((TextView) ((ListView) page.findViewById(R.id.listview)).getAdapter().getView(i, null, null)).getText().toString();
	}

	private static boolean playing(String url) {
		// True only while the shared player is playing and its data source equals the given remote
		// address or file path, which tells lesson audio from speaker audio and downloaded files
		// from streamed ones.
		return BaseActivity.auService.isPlaying()
				&& DataSource.toDataSource(url).equals(shadowOf(BaseActivity.auService.player).getDataSource());
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void listenShowsPlaysRepeatsDownloadsAndRemoves() {
		open(0);
		View listen = page(ListenPageActivity.class);
		assertEquals("Meeting a New Neighbour", text(listen, R.id.lesson_name));
		assertEquals(6, ((ListView) listen.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("Anna: Hi! I just moved in next door. I am Anna.", row(listen, 0));

		// Play starts the lesson's streamed track and marks the play button as selected while it
		// plays.
		listen.findViewById(R.id.btn_play_audio).performClick();
		idle();
		assertTrue(playing("http://content.example/conv/lesson1.mp3"));
		assertTrue(listen.findViewById(R.id.btn_play_audio).isSelected());

		listen.findViewById(R.id.btn_repeat).performClick();
		assertTrue(tab.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE).getBoolean("IS_REPEAT", false));

		// Granted before the click, because the download writes to external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View download = listen.findViewById(R.id.btn_downaudio);
		download.performClick();
		File mp3 = speakEn("lesson1.mp3");
		// The download finishes asynchronously; the checks continue only once the button shows as
		// selected.
		assertTrue(PhoneHost.waitFor(download::isSelected));
		assertTrue(mp3.length() > 0);
		assertEquals("Congratulations! You have download success file.", toast());

		// On an item that is already downloaded, the same button asks whether to remove it; OK
		// deletes the file and clears the selected state.
		download.performClick();
		Dialog remove = ShadowDialog.getLatestDialog();
		assertEquals("Would you like to remove this audio on your device?", text(remove.getWindow().getDecorView(), R.id.dialog_msg_content));
		remove.findViewById(R.id.dialog_msg_btnOK).performClick();
		assertFalse(mp3.exists());
		assertFalse(download.isSelected());
	}

	/**
	 * Where a download is expected to land: a SPEAK_EN folder under external storage, or under the
	 * app's files folder when the external root does not exist.
	 */
	private File speakEn(String name) {
		File root = Environment.getExternalStorageDirectory();
		return new File(root.exists() ? root : tab.getFilesDir(), "SPEAK_EN/" + name);
	}

	@Test
	public void practiceMarksChosenSpeakerAndPlaysItsAudio() {
		open(0);
		View practice = page(PracticePageActivity.class);
		assertEquals("Me: Hi! I just moved in next door. I am Anna.", row(practice, 0));
		// Choosing the second speaker changes the header to name that speaker and moves the "Me"
		// label onto that speaker's lines.
		practice.findViewById(R.id.txtP2).performClick();
		assertEquals("YOU'RE SPEAKING WITH Ben", text(practice, R.id.step1));
		assertEquals("Anna: Hi! I just moved in next door. I am Anna.", row(practice, 0));
		assertEquals("Me: Nice to meet you, Anna. I am Ben.", row(practice, 1));

		practice.findViewById(R.id.btn_play_audio).performClick();
		idle();
		// Practice plays the chosen speaker's own track, not the lesson's track.
		assertTrue(playing("http://content.example/conv/l1_ben.mp3"));
	}

	/** A speaker's download and removal in Practice belong to that speaker, not to the lesson's own audio. */
	@Test
	public void practiceDownloadIsTheSpeakersAndListenKeepsTheLessonAudio() {
		open(0);
		((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1);
		View practice = page(PracticePageActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View download = practice.findViewById(R.id.btn_downaudio);
		download.performClick();
		assertTrue(PhoneHost.waitFor(download::isSelected));
		File anna = speakEn("l1_anna.mp3");
		practice.findViewById(R.id.btn_play_audio).performClick();
		idle();
		// Once the speaker's track is downloaded, Practice plays the local file instead of
		// streaming.
		assertTrue(playing(anna.getPath()));

		// Listen still streams the lesson track, so the speaker's download was not counted as the
		// lesson's.
		page(ListenPageActivity.class).findViewById(R.id.btn_play_audio).performClick();
		idle();
		assertTrue(playing("http://content.example/conv/lesson1.mp3"));

		download.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_btnOK).performClick();
		assertFalse(anna.exists());
		practice.findViewById(R.id.btn_play_audio).performClick();
		idle();
		// After the removal, Practice goes back to streaming the speaker's track.
		assertTrue(playing("http://content.example/conv/l1_anna.mp3"));
	}

	@Test
	public void quizChecksAnswersScoresAndRetries() {
		open(0);
		View quiz = page(QuizPageActivity.class);
		View check = quiz.findViewById(R.id.btnCheckAnswer);
		assertEquals("Who moved in next door?", text(quiz, R.id.q_name));
		quiz.findViewById(R.id.b).performClick(); // Anna: right
		// The first click grades the chosen option; the second click moves on to the next
		// question.
		check.performClick();
		assertEquals("✓ That's the right answer", text(quiz, R.id.alert_answer));
		check.performClick();
		assertEquals("How long has Ben lived there?", text(quiz, R.id.q_name));
		quiz.findViewById(R.id.b).performClick(); // three months: wrong
		check.performClick();
		assertEquals("✕ Sorry, that's not right", text(quiz, R.id.alert_answer));
		check.performClick();
		// One right answer out of two gives "1/2", and the check button turns into Retry.
		assertEquals("1/2", text(quiz, R.id.result_score));
		assertEquals("Great job! Your score:", text(quiz, R.id.result_content));
		assertEquals("Retry", text(quiz, R.id.btnCheckAnswer));

		// Retry restarts the quiz from the first question and hides the score.
		check.performClick();
		assertEquals("Who moved in next door?", text(quiz, R.id.q_name));
		assertEquals(View.GONE, quiz.findViewById(R.id.result_score).getVisibility());

		// a checked answer left behind: the next lesson's quiz still starts afresh
		quiz.findViewById(R.id.b).performClick();
		check.performClick();
		// The answer is graded but the quiz is not advanced; moving to the next lesson must still
		// reset the button, hide the verdict and load that lesson's questions.
		tab.findViewById(R.id.btnNext).performClick();
		assertEquals("Why does Lucy leave?", text(quiz, R.id.q_name));
		assertEquals("Check Answer", text(quiz, R.id.btnCheckAnswer));
		assertEquals(View.GONE, quiz.findViewById(R.id.alert_answer).getVisibility());
		// Check stays disabled until an option is picked.
		assertFalse(check.isEnabled());
		quiz.findViewById(R.id.a).performClick(); // it is late: right
		check.performClick();
		assertEquals("✓ That's the right answer", text(quiz, R.id.alert_answer));
		assertEquals("Why does Lucy leave?", text(quiz, R.id.q_name));
	}

	@Test
	public void nextAndPreviousMoveBetweenLessonsMarkThemCompletedAndTranslateOpens() {
		open(0);
		// Opening a lesson records its id as completed; this list holds only lesson 1 so far.
		assertEquals("[1]", LessonObj.getCompleted().toString());
		View listen = page(ListenPageActivity.class);
		tab.findViewById(R.id.btnNext).performClick();
		assertEquals("Saying Goodbye", text(listen, R.id.lesson_name));
		assertEquals("Lucy: It is getting late. I should go home.", row(listen, 0));
		// The subcategory has two lessons, so Next is disabled on the second lesson and Previous
		// on the first.
		assertFalse(tab.findViewById(R.id.btnNext).isEnabled());
		assertEquals("[1, 2]", LessonObj.getCompleted().toString());
		tab.findViewById(R.id.btnPre).performClick();
		assertEquals("Meeting a New Neighbour", text(listen, R.id.lesson_name));
		assertFalse(tab.findViewById(R.id.btnPre).isEnabled());

		tab.findViewById(R.id.btnTranslate).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTranslate);
	}

	@Test
	public void recordingIsSavedUnderANameAndAnEmptyNameIsRefused() {
		open(0);
		// Recording needs the microphone and also writes to storage, so both permissions are
		// granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View panel = tab.findViewById(R.id.layout_record);
		tab.findViewById(R.id.btn_voice).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		tab.findViewById(R.id.model_btnRecord).performClick();
		// After 2.5 s of looper time the timer shows whole seconds, "00:02"; the next click on
		// record stops the recording, and Done opens the save dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02", text(tab.getWindow().getDecorView(), R.id.txtTime_record));
		tab.findViewById(R.id.model_btnRecord).performClick();
		tab.findViewById(R.id.model_btnDone).performClick();

		Dialog save = ShadowDialog.getLatestDialog();
		EditText name = save.findViewById(R.id.dialog_edt_content);
		// An empty name is refused with a toast and the dialog stays open for another try.
		name.setText("");
		save.findViewById(R.id.dialog_msg_btnOK).performClick();
		assertEquals("Please enter your voice name", toast());
		assertTrue(save.isShowing());

		name.setText("my voice");
		save.findViewById(R.id.dialog_msg_btnOK).performClick();
		assertEquals("Finished, your voice has saved on your device", toast());
		assertFalse(save.isShowing());
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(tab.findViewById(R.id.model_btnDone).isEnabled()); // saved once, not again
	}

	/** AudioService reports a track's end as true and a cancel as false: with repeat on, only the end restarts. */
	@Test
	public void repeatRestartsAtTrackEndButNotOnLessonChange() {
		open(0);
		View listen = page(ListenPageActivity.class);
		listen.findViewById(R.id.btn_repeat).performClick();
		listen.findViewById(R.id.btn_play_audio).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // two track ends
		assertTrue(playing("http://content.example/conv/lesson1.mp3"));
		assertTrue(listen.findViewById(R.id.btn_play_audio).isSelected());

		// Changing lesson stops the track; even with repeat still on, nothing is playing
		// afterwards.
		tab.findViewById(R.id.btnNext).performClick();
		idle();
		assertFalse(BaseActivity.auService.isPlaying());
	}

	/** A screen whose pages are built before the audio service binds still shows its lesson. */
	@Test
	public void pagesShowTheLessonBeforeTheAudioServiceBinds() {
		open(0);
		PhoneHost.start();
		// A second screen is built from the same intent after PhoneHost.start, and its pages are
		// read straight after setup, with no idle in between.
		tab = Robolectric.buildActivity(ConverTabActivity.class, tab.getIntent()).setup().get();
		assertEquals("Meeting a New Neighbour", text(page(ListenPageActivity.class), R.id.lesson_name));
		assertEquals("YOU'RE SPEAKING WITH Anna", text(page(PracticePageActivity.class), R.id.step1));
	}

	@Test
	public void aLessonWithoutTranscriptShowsNoRowsOfThePreviousOne() {
		open(0);
		// Blanks the second lesson's transcript in the static lesson list before moving to that
		// lesson.
		ConverTabActivity.arrLesson.get(1).content = "";
		tab.findViewById(R.id.btnNext).performClick();
		idle();
		// getChildCount counts the row views currently laid out, so zero means no rows from the
		// first lesson were left showing.
		assertEquals(0, ((ListView) page(ListenPageActivity.class).findViewById(R.id.listview)).getChildCount());
		assertEquals(0, ((ListView) page(PracticePageActivity.class).findViewById(R.id.listview)).getChildCount());
	}

	/** Shown again with its download, a lesson's or speaker's audio can be removed and downloaded anew. */
	@Test
	public void aRemovedDownloadCanBeDownloadedAgain() {
		open(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View download = page(ListenPageActivity.class).findViewById(R.id.btn_downaudio);
		download.performClick();
		assertTrue(PhoneHost.waitFor(download::isSelected));
		// Next and then Previous show lesson 1 again; its button must still be marked as
		// downloaded for the remove-and-download cycle to work.
		tab.findViewById(R.id.btnNext).performClick();
		tab.findViewById(R.id.btnPre).performClick();
		removeAndDownload(download);

		((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1);
		View practice = page(PracticePageActivity.class);
		download = practice.findViewById(R.id.btn_downaudio);
		download.performClick();
		assertTrue(PhoneHost.waitFor(download::isSelected));
		// Switching to the other speaker and back must likewise keep the first speaker's download
		// marked.
		practice.findViewById(R.id.txtP2).performClick();
		practice.findViewById(R.id.txtP1).performClick();
		removeAndDownload(download);
	}

	/**
	 * First click asks to remove, OK deletes the file, third click downloads again, then it waits
	 * until the button is marked once more.
	 */
	private static void removeAndDownload(View download) {
		download.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_btnOK).performClick();
		download.performClick();
		assertTrue(PhoneHost.waitFor(download::isSelected));
	}

	@Test
	public void aDownloadFinishingAfterNextBelongsToItsLesson() {
		open(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View listen = page(ListenPageActivity.class);
		View download = listen.findViewById(R.id.btn_downaudio);
		download.performClick();
		// Next is clicked while the lesson 1 download is still running; the wait ends when the
		// download panel hides, meaning the download has finished.
		tab.findViewById(R.id.btnNext).performClick();
		assertTrue(PhoneHost.waitFor(() -> tab.findViewById(R.id.layout_download).getVisibility() == View.GONE));
		// The finished download is not credited to lesson 2, which is now shown.
		assertFalse(download.isSelected());
		tab.findViewById(R.id.btnPre).performClick();
		// Back on lesson 1, the button is marked and play uses the local file.
		assertTrue(download.isSelected());
		listen.findViewById(R.id.btn_play_audio).performClick();
		idle();
		assertTrue(playing(speakEn("lesson1.mp3").getPath()));
	}

	/** Recording or replay switched off and on again within a second counts from the new start only. */
	@Test
	public void recordAndReplayRestartedQuicklyKeepOneTimer() {
		open(0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tab.findViewById(R.id.btn_voice).performClick();
		View record = tab.findViewById(R.id.model_btnRecord), replay = tab.findViewById(R.id.model_btnReplay);
		record.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		record.performClick();
		// Recording is stopped and restarted 0.5 s in; 2.5 s later the timer must read "00:02",
		// counting from the restart rather than the 3 s since the first start.
		record.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02", text(tab.getWindow().getDecorView(), R.id.txtTime_record));
		record.performClick();

		replay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		replay.performClick();
		replay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// Replay, stopped and restarted the same way, still shows as playing 2.5 s after its
		// restart.
		assertTrue(replay.isSelected());
	}

	@Test
	public void aRefusedMicrophoneLeavesNothingToReplayOrSave() {
		open(0);
		tab.findViewById(R.id.btn_voice).performClick();
		View record = tab.findViewById(R.id.model_btnRecord);
		record.performClick();
		// Answers request code 100 with a denial, as if the microphone prompt raised by the first
		// record click had been refused.
		tab.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_DENIED});
		// Record is clicked again after the refusal; since nothing was recorded, neither replay
		// nor Done becomes enabled.
		record.performClick();
		assertFalse(tab.findViewById(R.id.model_btnReplay).isEnabled());
		assertFalse(tab.findViewById(R.id.model_btnDone).isEnabled());
	}
}
