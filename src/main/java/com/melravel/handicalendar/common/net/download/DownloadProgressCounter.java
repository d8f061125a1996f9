/*
 * Tracks the bytes received across all files of one run and turns them into a whole percentage of
 * the expected total.
 */
package com.melravel.handicalendar.common.net.download;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class DownloadProgressCounter {
    private long mTotalDownloaded;
    private long mTotalBytes;
    private DownloadStatus mStatus;
    private List<DownloadProgress> mListeners;

    public DownloadProgressCounter(long totalBytes, DownloadStatus status, List<DownloadProgress> listeners) {
        this.mTotalBytes = totalBytes;
        this.mStatus = status;
        this.mListeners = listeners;
    }

    public void addDownloadedBytes(long downloadedBytes) {
        int oldPercentage = getPercentage();
        mTotalDownloaded += downloadedBytes;
        // Status and listeners hear only when the whole percent rises. With 1,000 total bytes,
        // going from 5 to 9 bytes stays at 0 and posts nothing, while reaching 10 bytes posts 1.
        if (oldPercentage < getPercentage()) {
            final int percent = getPercentage();
            mStatus.updateProgress(percent);

            // Posted to the main looper, so listener callbacks run on the main thread, not the
            // download thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadProgress listener : mListeners) {
                        listener.onProgressUpdate(percent);
                    }
                }
            });
        }
    }

    private int getPercentage() {
        return (int) (((double) mTotalDownloaded / (double) mTotalBytes) * 100);
    }
}
