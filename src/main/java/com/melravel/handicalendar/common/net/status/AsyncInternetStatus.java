/*
 * Tracks connectivity on a reusable background worker: the constructor starts one check at once,
 * and while registered, each connectivity broadcast starts another if none is running.
 * onPostExecute stores each result and notifies the listener only when it differs from the stored
 * status. The listener is held weakly, so it gets nothing once collected.
 */
package com.melravel.handicalendar.common.net.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.net.status.InternetStatus.Status;
import com.melravel.handicalendar.common.threads.ReusableThreadWorker;

import java.lang.ref.WeakReference;

public class AsyncInternetStatus extends ReusableThreadWorker<Status> {

	private BroadcastReceiver mReceiver;
	private WeakReference<InternetStatusListener> mWeakReferenceListener;
	private IntentFilter mFilter;
	
	private Status mStatus = Status.UNKNOWN;

	public AsyncInternetStatus() {
		mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new ConnectivityChangeBroadcastReceiver();
		start();
	}

	public Status getStatus() {
		return mStatus;
	}

	public void registerListener(InternetStatusListener listener) {
		mWeakReferenceListener = new WeakReference<InternetStatusListener>(listener);
		// Broadcasts arrive only between this call and unregisterListener; the check started by
		// the constructor runs either way.
		RootProject.getContext().registerReceiver(mReceiver, mFilter);
	}

	public void unregisterListener() {
		if(mWeakReferenceListener != null) {
			mWeakReferenceListener.clear();
		}
		try {
			RootProject.getContext().unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is logged here rather than passed on.
			Logg.exception(e);
		}
	}

	private class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while a check is still running is skipped, so rapid changes
			// do not stack checks.
			if(isBackgroundWorkCompleted()) {
				start();
			}
		}
	}

	@Override
	protected Status doInBackground() {
		return InternetStatus.getInternetStatus();
	}

	@Override
	protected void onPostExecute(Status status) {
		// For example, UNKNOWN followed by CONNECTED notifies once; a second CONNECTED result is
		// dropped.
		if(!mStatus.equals(status)) {
			mStatus = status;
			InternetStatusListener listener = null;
			if(mWeakReferenceListener != null) {
				listener = mWeakReferenceListener.get();
			}
			if(listener != null) {
				listener.onInternetStatusChanged(mStatus);
			}
		}
	}
	
	
	public interface InternetStatusListener {
		public void onInternetStatusChanged(Status status);
	}
}
