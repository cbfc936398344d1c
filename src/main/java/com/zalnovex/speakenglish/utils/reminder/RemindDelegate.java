/*
 * Callback base type for the reminder timers. Each of its three hooks does nothing by default, so
 * a subclass overrides only the ones it uses.
 */
package com.zalnovex.speakenglish.utils.reminder;

public abstract class RemindDelegate {
	public void runTask() {

	}

	public void runTask(int time) {
		
	}

	public void stopTask() {

	}
}
