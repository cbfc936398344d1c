package com.zalnovex.speakenglish.server.asyntasks;

import java.io.File;

/**
 * Called on the UI thread. id is the one given to DownloadTask, total is always 100 and progress
 * a percentage.
 */
public interface DownloadTaskDelegate {
	public void onStart(int id, int total);

	public void onUpdate(int id, int total, int progress);

	public void onSuccess(int id, int total, File file);

	public void onFailure(int id, int total, String message);
}
