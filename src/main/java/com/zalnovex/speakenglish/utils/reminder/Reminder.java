/*
 * Counts a number down by one per step on the thread that built it. Each step is a one-shot
 * TimerTask that posts to the Handler, calls runTask with the remaining count and then schedules
 * the next step. When the count is already zero, the step calls stopTask instead. For example,
 * with max_second 3, runTask gets 2, 1 and 0, and stopTask comes one delay later.
 */
package com.zalnovex.speakenglish.utils.reminder;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class Reminder {

	int time;
	int maxSecond;
	RemindDelegate mDelegate;
	Timer mTimer;
	TimerTask mTimerTask;
	final Handler mHandler;

	public Reminder(RemindDelegate Delegate, int max_second) {
		// This 24-hour default is overwritten straight away by resetTime with the caller's value.
		maxSecond = 24 * 60 * 60;
		time = maxSecond;
		mDelegate = Delegate;
		mTimer = new Timer();
		// Handler() binds to the constructing thread's Looper, so the constructor must run on a
		// Looper thread such as the main thread. Every step's delegate calls run there.
		mHandler = new Handler();

		resetTime(max_second);
	}

	/**
	 * Resetting while a countdown runs changes the count that the next step reads. The chain of
	 * steps does not restart.
	 */
	public void resetTime(int second) {
		maxSecond = second;
		time = maxSecond;
	}

	/**
	 * Call only after start. This cancels the step that is currently pending, which ends the
	 * chain.
	 */
	public void close() {
		mTimerTask.cancel();
	}

	public void start(final int delayMillis) {

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						if (time > 0) {
							time--;

							mDelegate.runTask(time);

							// Each step cancels itself and schedules a new task, so the next delay
							// is measured from the end of this step.
							mTimerTask.cancel();
							start(delayMillis);
						} else {
							mTimerTask.cancel();
							mDelegate.stopTask();
						}
					}
				});
			}
		};
		mTimer.schedule(mTimerTask, delayMillis);
	}
}
