/*
 * Runs DownloadTask for one served mp3 and records what its delegate receives: start and progress
 * messages and failure messages go into events, and the finished file goes into done. download
 * polls the main looper through PhoneHost.waitFor until the task reports FINISHED, so each test
 * checks its results afterwards. The success test expects a single 100% update and a file in a
 * folder named SPEAK_EN whose bytes match the file under stubs/server/media. The cancel test
 * cancels on the first progress update and expects neither a success callback nor a local file.
 */
package com.zalnovex.speakenglish.server.asyntasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnovex.speakenglish.models.LMWordObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.PhoneHost;

/**
 * DownloadTask (the GET, POST and failure paths of AsyncTaskEntry run through the translate and
 * dictionary tests).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	private File done;

	private DownloadTask download(String name, boolean cancelOnProgress) {
		// The task sits in a one-element array so the anonymous delegate can reach the task it is
		// passed to; a local variable assigned after the constructor could not be captured.
		DownloadTask[] task = new DownloadTask[1];
		task[0] = new DownloadTask(app, 5, name, new DownloadTaskDelegate() {
			public void onStart(int id, int total) { events.add("start " + id); }

			public void onUpdate(int id, int total, int progress) {
				events.add(progress + "%");
				if (cancelOnProgress)
					task[0].cancelDownload(name);
			}

			public void onSuccess(int id, int total, File file) { done = file; }

			public void onFailure(int id, int total, String message) { events.add(message); }
		});
		task[0].execute("http://audio.example/idiom/piece_of_cake.mp3");
		PhoneHost.waitFor(() -> task[0].getStatus() == AsyncTask.Status.FINISHED);
		return task[0];
	}

	@Test
	public void downloadLandsUnderSpeakEnWithProgress() throws Exception {
		PhoneHost.start();
		download("cake.mp3", false);
		assertEquals(List.of("start 5", "100%"), events);
		File local = LMWordObj.checkLocalFile(app, "cake.mp3");
		assertEquals(local, done);
		assertEquals("SPEAK_EN", local.getParentFile().getName());
		assertArrayEquals(Files.readAllBytes(new File(
				"stubs/server/media/audio.example/idiom/piece_of_cake.mp3").toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void cancelledDownloadLeavesNoFile() {
		PhoneHost.start();
		DownloadTask task = download("cancelled.mp3", true);
		assertTrue(task.isCancelled());
		assertNull(done);
		assertNull(LMWordObj.checkLocalFile(app, "cancelled.mp3"));
	}
}
