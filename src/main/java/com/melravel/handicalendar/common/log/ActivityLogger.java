/*
 * Writes lifecycle debug lines for one activity through Logg: the class, any caller and the intent
 * extras on create, the time to the first resume, and the total lifetime on destroy. Both times
 * are counted from construction of the logger.
 */
package com.melravel.handicalendar.common.log;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;

import java.util.Set;

public class ActivityLogger {
	private Activity mActivity;
	/**
	 * Cleared after the first logOnResume, so only the first resume is timed.
	 */
	private boolean mFirstStart = true;
	private long mStartTime;

	public ActivityLogger(Activity activity) {
		mActivity = activity;
		mStartTime = System.currentTimeMillis();
	}

	public void logOnCreate() {
		StringBuilder message = new StringBuilder();
		message.append(mActivity.getClass());

		// Non-null only when the activity was started for a result, so plain launches leave out
		// the "started by" part.
		ComponentName callingActivity = mActivity.getCallingActivity();
		if (callingActivity != null) {
			message.append(" was started by ");
			message.append(callingActivity.getClassName());
		}

		message.append("\n    Intent: " + mActivity.getIntent());
		if (mActivity.getIntent() != null) {
			Bundle extras = mActivity.getIntent().getExtras();
			if (extras != null) {
				message.append("\n    Parameters:");

				Set<String> keys = extras.keySet();
				for (String key : keys) {
					message.append("\n        \"").append(key).append("\": ")
							.append(extras.get(key));
				}
			}
		}

		Logg.d(message.toString());
	}

	public void logOnResume() {
		if (mFirstStart) {
			long startTime = System.currentTimeMillis() - mStartTime;
			Logg.d(mActivity.getClass().getSimpleName() + ": Start took "
					+ startTime + "ms");
			mFirstStart = false;
		}
	}

	public void logOnDestroy() {
		Logg.d(mActivity.getClass() + " was destroyed after "
				+ (System.currentTimeMillis() - mStartTime) + "ms");
	}
}
