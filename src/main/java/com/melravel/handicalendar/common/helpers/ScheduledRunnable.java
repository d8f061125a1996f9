/*
 * Runs the subclass's run() later through a Handler bound to the creating thread's looper; each
 * reschedule first removes any pending post, so only the latest schedule stays queued.
 */
package com.melravel.handicalendar.common.helpers;

import android.os.Handler;

public abstract class ScheduledRunnable implements Runnable {

	private Handler mHandler = new Handler();
	
	public ScheduledRunnable() {
		
	}
	
	public ScheduledRunnable(long timeAfter) {
		runAfter(timeAfter);
	}

	public void runAt(long timeAt) {
		runAfter(timeAt - System.currentTimeMillis());
	}
	
	public void runAfter(long timeAfter) {
		clearScheduledRun();
		mHandler.postDelayed(this, timeAfter);
	}
	
	public void clearScheduledRun() {
		mHandler.removeCallbacks(this);
	}
	
}
