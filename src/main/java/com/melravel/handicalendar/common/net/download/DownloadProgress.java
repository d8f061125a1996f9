/*
 * Callbacks for download start, whole-percent progress, and finish with a success flag.
 */
package com.melravel.handicalendar.common.net.download;

public interface DownloadProgress {
    void onProgressUpdate(int progress);

    void onDownloadFinished(boolean success);

    void onDownloadStarted();
}
