package com.melravel.handicalendar.shared.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Switches speak mode off when it has not been used for a while. start() (re)starts the count, so
 * each spoken item gives a new 5000 ms; stop() cancels it. The listener is called on the main
 * thread.
 */
public class TTSTimeout {
    private static final long TIMEOUT = 5000;

    private final ToggleSpeakListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mListener.toggleSpeak();
        }
    };

    public TTSTimeout(ToggleSpeakListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
    }

    public void stop() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }
}
