/*
 * Callback contract through which UploadTask reports start, percentage progress, success with a
 * file, or failure with an error text.
 */
package com.zalnovex.speakenglish.server.asyntasks;

import java.io.File;

public interface UploadTaskDelegate {
	public void onStart(int jobId, int _sid);
	
	public void onUpdate(int jobId, int _sid, int progress);
	
	public void onSuccess(int jobId, int _sid, File result);
	
	public void onFailure(int jobId, int _sid, String error);
}
