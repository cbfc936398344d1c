package com.zalnovex.speakenglish.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Bound service that owns one MediaPlayer and reports loading, start, pause and finish to a single
 * listener. playFinish(true) means the track played to its end; a cancel or an error gives
 * playFinish(false).
 */
public class AudioService extends Service implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	public static abstract class AudioServiceListener {
		public abstract void showloading();

		public abstract void hideloading();

		public abstract void updateInfo();

		public abstract void playFinish(boolean isSuccess);
	}

	public AudioServiceListener listener;
	public MediaPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	private final IBinder musicBind = new MusicBinder();

	public class MusicBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		player.stop();
		player.release();
		return false;
	}

	// play a URL or local path; an empty path only resets the player
	public void playUrlAudio(String urlPath) {
		try {
			player.reset();
			if (urlPath.length() == 0) {
				return;
			}
			if (listener != null) {
				listener.showloading();
			}
			player.setDataSource(urlPath);
			// playback starts in onPrepared
			player.prepareAsync();
		} catch (Exception e) {
			// a source that cannot be opened is reported like a playback error
			playError();
		}
	}

	private void playError() {
		try {
			player.reset();
		} catch (Exception e) {
		}
		if (listener != null) {
			listener.hideloading();
			listener.playFinish(false);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// reset so the next playUrlAudio starts from idle
		player.reset();
		if (listener != null) {
			listener.playFinish(true);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (listener != null) {
			listener.hideloading();
		}
		mp.start();
		if (listener != null) {
			listener.updateInfo();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Handled here, so onCompletion does not follow and the listener gets playFinish(false).
		playError();
		return true;
	}

	public void go() {
		try {
			player.start();
			if (listener != null) {
				listener.updateInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelPlayer() {
		playUrlAudio("");
		if (listener != null) {
			listener.playFinish(false);
		}
	}

	public int getPosn() {
		return player.getCurrentPosition();
	}

	public int getDur() {
		return player.getDuration();
	}

	public boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	public void pausePlayer() {
		try {
			player.pause();
			if (listener != null) {
				listener.updateInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
	}
}
