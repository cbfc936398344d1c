/*
 * Plays one audio URL at a time for a bound client through a single MediaPlayer that the service
 * owns. A client binds, gets the instance from MusicBinder, sets listener and calls playUrlAudio.
 * Preparation runs in the background, onPrepared starts playback, and onCompletion resets the
 * player; each step is reported through listener callbacks. go, pausePlayer and cancelPlayer act
 * on the same player, and onUnbind releases it.
 */
package com.zalnovex.speakenglish.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class Mp3Service extends Service implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {



	/**
	 * Callbacks to the bound client; every call site checks listener for null, so a client may
	 * leave it unset.
	 */
	public static abstract class Mp3ServiceListener {
		public abstract void playFinish();

		public abstract void updateInfo();

		public abstract void showloading();
		public abstract void hideloading();
	}

	public Mp3ServiceListener listener;
	public MediaPlayer player;

	// current position
	public int audioPosn;



	@Override
	public void onCreate() {
		// create the service
		super.onCreate();
		// initialize position
		audioPosn = 0;

		// create player
		player = new MediaPlayer();

		initMusicPlayer();

	}

	/**
	 * The partial wake lock keeps the CPU running while audio plays with the screen off.
	 */
	public void initMusicPlayer() {
		player.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// set listeners
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);

		// These registrations send prepare, finish and error events back into this class's methods
		// below.
		player.setOnErrorListener(this);

	}

	// binder
	private final IBinder musicBind = new MusicBinder();

	public class MusicBinder extends Binder {
		public Mp3Service getService() {
			return Mp3Service.this;
		}
	}

	// activity will bind to service
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	// release resources when unbind
	@Override
	public boolean onUnbind(Intent intent) {
		// The released player can't be reused, and only onCreate makes a new one; returning false
		// means onRebind is not called.
		player.stop();
		player.release();
		return false;
	}

	// play audio from a URL; an empty path only resets the player
	public void playUrlAudio(String urlPath) {
		try {
			// reset puts the player back to idle so a new data source can be set, whatever state
			// it was in before.
			player.reset();
			if (urlPath.length() == 0) {
				return;
			}
			if (listener != null) {
				listener.showloading();
			}
			player.setDataSource(urlPath);
			// prepareAsync returns at once; playback starts later in onPrepared, so the loading
			// indicator stays up until then.
			player.prepareAsync();
		} catch (Exception e) {
			// A source that cannot be opened ends like a playback error, with playFinish.
			if (listener != null) {
				listener.playFinish();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			this.player.reset();
			if (listener != null) {
				listener.playFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			if (listener != null) {
				listener.hideloading();
			}
			mp.start();
			if (listener != null) {
				listener.updateInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call
	 * onCompletion, which resets the player and reports playFinish.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	// playback methods
	public void go() {
		// start playback
		try {
			player.start();
			if (listener != null) {
				listener.updateInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty path makes playUrlAudio reset the player and return without a callback, so the
	 * client learns of the stop through the playFinish below.
	 */
	public void cancelPlayer() {
		try {
			playUrlAudio("");
			if (listener != null) {
				listener.playFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values are in milliseconds.
	 */
	public int getPosn() {
		return player.getCurrentPosition();
	}

	public int getDur() {
		return player.getDuration();
	}

	/**
	 * The catch returns false when isPlaying throws, as it does on a released player.
	 */
	public boolean isPlaying() {
		try {
			if (player == null)
				return false;
			return player.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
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

		// Removes the foreground notification, if the service had one.
		stopForeground(true);

	}
}
