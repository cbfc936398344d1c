package com.zalnovex.speakenglish.server.asyntasks;

import android.os.AsyncTask;

import com.zalnovex.speakenglish.server.ServerConfigs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request whose response body is handed to the delegate as text. executeGet appends the
 * params to the URL; executePost sends the body as form data. Tasks run on the thread pool, so
 * several can run at once.
 */
public class AsyncTaskEntry extends AsyncTask<String, Void, String> {
	private AsyncTaskEntryDelegate delegate;
	private int requestId;

	public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	public void executeGet(int requestId, String url, String params) {
		this.requestId = requestId;
		executeOnExecutor(THREAD_POOL_EXECUTOR, url + params, null);
	}

	public void executePost(int requestId, String url, String body) {
		this.requestId = requestId;
		executeOnExecutor(THREAD_POOL_EXECUTOR, url, body);
	}

	@Override
	protected void onPreExecute() {
		delegate.onStart(requestId);
	}

	// params[0] is the URL, params[1] the POST body or null for a GET; null means failure
	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			conn.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);
			if (params[1] != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params[1].getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			delegate.onSuccess(requestId, result);
		} else {
			delegate.onFailure(requestId, "Can not connect to server");
		}
	}
}
