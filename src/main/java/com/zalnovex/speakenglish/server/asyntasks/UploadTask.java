/*
 * Uploads one local file as a multipart POST on a background thread and reports start, progress
 * and outcome to an UploadTaskDelegate. onPreExecute takes a partial wake lock and calls onStart.
 * doInBackground builds the part headers, streams the file in 1024-byte chunks and publishes a
 * percentage after each chunk, which onProgressUpdate forwards to onUpdate. onPostExecute releases
 * the wake lock and picks onSuccess or onFailure from the returned string. Every delegate call
 * passes job id 0 and the song id given to the constructor.
 */
package com.zalnovex.speakenglish.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	public UploadTaskDelegate delegate;
	private File resultFile;

	private String cCode = "";
	private String cName = "";
	private int _sid;
	private String _sName = "";
	private String filePath = "";

	/**
	 * cName is set to "NA" whatever the caller holds; the other values feed the parameter string
	 * and the delegate callbacks.
	 */
	public UploadTask(Context context, int songId, String cCode, String songName, String filePath,
					  UploadTaskDelegate mDelegate) {
		super();
		this.context = context;
		this.delegate = mDelegate;
		this._sid = songId;
		this.filePath = filePath;
		this.cCode = cCode;
		this.cName = "NA";
		this._sName =songName;
	}

	@Override
	protected String doInBackground(String... params) {
		File file = new File(filePath);
		// "0" is non-null, so onPostExecute reports a missing file through onFailure with that
		// text.
		if (!file.exists()) {
			return "0";
		}
		long totalSize = file.length();
		long totalRead = 0;

		HttpURLConnection conn = null;

		String postUrl = "http://upload-server.example/Music4U/upload_file.php";
		// This is a static setting, so it turns off redirect following for every HttpURLConnection
		// in the process, not just this one.
		HttpURLConnection.setFollowRedirects(false);

		try {
			long read;
			// Packs the values into one semicolon-separated string that is appended to the first
			// part's Content-Disposition header, e.g. id 7 and name "a.mp3" start it with
			// ";songID:7;songName:a.mp3".
			String parminfo = ";songID:" + _sid + ";songName:" + _sName + ";cCode:" + this.cCode
					+ ";cName:" + this.cName;

			String attachmentName = "file_up";
			String attachmentFileName = _sName;
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------" + "boundary";

			URL url = new URL(postUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			String endBoundary = crlf + twoHyphens + boundary + twoHyphens + crlf;

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);
			String partstr = twoHyphens + boundary + crlf
					+ "Content-Disposition:form-data;" + parminfo + crlf + crlf + crlf;

			String fileHeader1 = twoHyphens + boundary + crlf
					+ "Content-Disposition: form-data; name=\""
					+ attachmentName + "\"; filename=\""
					+ attachmentFileName + "\"" + crlf
					+ "Content-Type: application/x-www-form-urlencoded" + crlf
					+ "Content-Transfer-Encoding: binary" + crlf;
			DataOutputStream request = null;

			// The file part's declared length is the file's byte count plus the closing boundary
			// that follows it.
			long fileLength = file.length() + endBoundary.length();
			String fileLengthHeader = "Content-length: " + fileLength + crlf;
			String fileHeader = fileHeader1 + fileLengthHeader + crlf;

			// writeBytes emits one byte per char, so String.length() equals the bytes sent;
			// fixed-length streaming then sends the body unbuffered, and everything written below
			// must add up to exactly this count.
			long contentLength = partstr.length() + fileLength + fileHeader.length();
			// 发送头信息中的Content-length
			conn.setRequestProperty("Content-length", "" + contentLength);
			conn.setFixedLengthStreamingMode((int) contentLength);
			conn.connect();
			request = new DataOutputStream(conn.getOutputStream());

			// Both part headers go out before any file bytes, in the same order their lengths were
			// summed.
			request.writeBytes(partstr + fileHeader);
			request.flush();

			byte[] buffer = new byte[1024];

			BufferedInputStream is = new BufferedInputStream(
					new FileInputStream(file));

			try {
				while ((read = is.read(buffer)) != -1) {
					request.write(buffer, 0, (int) read);
					request.flush();
					totalRead += read;
					// Multiplying in long before the cast avoids int overflow, e.g. 512 of 2048
					// bytes gives 25. An empty file never enters the loop, so a zero totalSize is
					// never a divisor.
					int percentComplete = (int) (totalRead * 100 / totalSize);
					publishProgress(percentComplete);

				}
			} finally {
				is.close();
			}

			// Ends the multipart body; its length was already counted in fileLength.
			request.writeBytes(endBoundary);
			request.flush();
			request.close();

			// Read the response body
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			// an error answer (HTTP 4xx/5xx) throws here too; onPostExecute routes it to onFailure
			return e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// A partial wake lock keeps the CPU running while the screen may be off, so the upload
		// keeps going; the class name is its tag.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		this.delegate.onStart(0, this._sid);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// publishProgress is called with one value at a time, so only the first element is
		// forwarded.
		this.delegate.onUpdate(0, this._sid, progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();
		// The missing-file path and exceptions return non-null and reach onFailure. Only normal
		// completion returns null and reaches onSuccess.
		if (result != null) {
			delegate.onFailure(0, this._sid, result);
		} else {
			delegate.onSuccess(0, this._sid, this.resultFile);
		}
	}
}
