package com.zalnovex.speakenglish.server.asyntasks;

import android.graphics.Bitmap;

/**
 * Called on the UI thread with the requestCode and position given to excuteBitmap; name is its
 * fifth argument.
 */
public interface AsyncTaskBitmapDelegate {
	public void onStart(int requestCode, int position);

	public void onSuccess(int requestCode, int position, Bitmap bitmap, String name);

	public void onFailure(int requestCode, int position, String message);
}
