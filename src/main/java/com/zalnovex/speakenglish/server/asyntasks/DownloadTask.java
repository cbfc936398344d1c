package com.zalnovex.speakenglish.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.zalnovex.speakenglish.server.ServerConfigs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads execute(url) into SPEAK_EN/fileName, on external storage if its root exists, else
 * under the files directory (where the models' checkLocalFile look). A failed or cancelled
 * download leaves no file.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
	private Context context;
	private int id;
	private String fileName;
	private DownloadTaskDelegate delegate;

	public DownloadTask(Context context, int id, String fileName, DownloadTaskDelegate mDelegate) {
		super();
		this.context = context;
		this.id = id;
		this.fileName = fileName;
		this.delegate = mDelegate;
	}

	// callers pass the file name or the URL; either way this task stops
	public void cancelDownload(String nameOrUrl) {
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		delegate.onStart(id, 100);
	}

	@Override
	protected File doInBackground(String... params) {
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root.exists() ? root : context.getFilesDir(), "SPEAK_EN");
		folder.mkdirs();
		File file = new File(folder, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			conn.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int read;
			try {
				while (!isCancelled() && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// a cancelled task gets onCancelled, which deletes the partial file
			return file;
		} catch (Exception e) {
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		delegate.onUpdate(id, 100, progress[0]);
	}

	@Override
	protected void onPostExecute(File result) {
		if (result != null) {
			delegate.onSuccess(id, 100, result);
		} else {
			delegate.onFailure(id, 100, "Can not download the file");
		}
	}

	@Override
	protected void onCancelled(File result) {
		if (result != null) {
			result.delete();
		}
	}
}
