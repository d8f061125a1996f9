/*
 * Runs one internet status check on a worker, started by the constructor. The result is kept until
 * a listener is registered, or handed over straight away if one already is. This way a listener
 * added before or after completion gets it once. CONNECTED maps to onSuccess and any other status
 * to onFailure.
 */
package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.common.threads.ThreadWorker;

public class CheckInternetStatusOnce extends ThreadWorker<InternetStatus.Status> {

    public interface CheckInternetStatusOnceListener {
        void onSuccess();
        void onFailure(InternetStatus.Status status);
    }

    public CheckInternetStatusOnce() {
        // The check begins at construction, before any listener can be registered.
        start();
    }

    private InternetStatus.Status mStatus;

    @Override
    protected InternetStatus.Status doInBackground() {
        new InternetStatus();
        return InternetStatus.getInternetStatus();
    }

    @Override
    protected void onPostExecute(InternetStatus.Status status) {
        // Stored so a listener registered later still receives the result.
        mStatus = status;
        if (mListener != null) {
            reportStatus();
        }
    }

    private CheckInternetStatusOnceListener mListener;

    /**
     * Replaces any earlier listener. If the result has already arrived and not been reported, it
     * is delivered here at once.
     */
    public void registerListener(CheckInternetStatusOnceListener statusChangeListener) {
        mListener = statusChangeListener;

        if (mStatus != null) {
            reportStatus();
        }
    }

    /**
     * A result that arrives after this is kept and reported on the next registerListener.
     */
    public void unregisterListener() {
        mListener = null;
    }

    /**
     * Only called with a listener set and mStatus non-null. Clearing mStatus afterwards means each
     * result is delivered at most once.
     */
    private void reportStatus() {
        if (InternetStatus.Status.CONNECTED.equals(mStatus)) {
            mListener.onSuccess();
        } else {
            mListener.onFailure(mStatus);
        }
        mStatus = null;
    }
}
