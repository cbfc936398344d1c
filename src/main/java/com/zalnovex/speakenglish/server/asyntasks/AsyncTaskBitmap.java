/*
 * Runs one image download per task. excuteBitmap stores the request code, position and name, then
 * starts the task on the shared thread pool with the URL. The delegate gets onStart before the
 * fetch and then either onSuccess or onFailure, on the UI thread.
 */
package com.zalnovex.speakenglish.server.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalnovex.speakenglish.server.ServerConfigs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes one image on the thread pool.
 */
public class AsyncTaskBitmap extends AsyncTask<String, Void, Bitmap> {
	private AsyncTaskBitmapDelegate delegate;
	private int requestCode, position;
	private String name;

	public AsyncTaskBitmap(AsyncTaskBitmapDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	// The fourth argument is not read; name comes back in onSuccess.
	public void excuteBitmap(int requestCode, int position, String url, String unused, String name) {
		this.requestCode = requestCode;
		this.position = position;
		this.name = name;
		// An AsyncTask runs only once, so calling excuteBitmap again on the same instance throws
		// IllegalStateException, and each image needs a new task.
		executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected void onPreExecute() {
		delegate.onStart(requestCode, position);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			conn.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which reaches onFailure in the
			// same way as a network exception.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// The disconnect runs in finally, so the connection is released after a success and
			// after a failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			delegate.onSuccess(requestCode, position, bitmap, name);
		} else {
			delegate.onFailure(requestCode, position, "Can not load the image");
		}
	}
}
