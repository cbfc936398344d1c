package com.zalnovex.speakenglish.server.asyntasks;

/**
 * Called on the UI thread with the request id given to AsyncTaskEntry.
 */
public interface AsyncTaskEntryDelegate {
	public void onStart(int requestId);

	public void onSuccess(int requestId, String response);

	public void onFailure(int requestId, String message);
}
