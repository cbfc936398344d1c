/*
 * Calls the delegate's runTask once, after a wait given in seconds, on the thread that built the
 * instance through its Handler. After it fires, both the task and the Timer are cancelled. A
 * cancelled Timer accepts no new schedules, so one instance serves a single wait.
 */
package com.zalnovex.speakenglish.utils.reminder;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class ReminderWaiting {

	RemindDelegate mDelegate;
	Timer mTimer;
	TimerTask mTimerTask;
	final Handler mHandler;

	public ReminderWaiting(RemindDelegate Delegate) {
		mDelegate = Delegate;
		mTimer = new Timer();
		mHandler = new Handler();
	}

	public void start(final int seconds) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						mDelegate.runTask();
						mTimerTask.cancel();
						// The wait fires once, so its timer thread ends here.
						mTimer.cancel();
					}
				});
			}
		};
		// Seconds become milliseconds here, so 5 becomes 5000.
		mTimer.schedule(mTimerTask, (seconds * 1000));
	}
}
