/*
 * Pairs a list of download files with a progress value; both are set at construction and returned
 * as given.
 */
package com.melravel.handicalendar.common.net.download;

import java.util.List;

public class DownloadResponse {
    private List<DownloadFile> mFiles;
    private int mProgress;

    public DownloadResponse(List<DownloadFile> files, int progress) {
        this.mFiles = files;
        this.mProgress = progress;
    }

    public List<DownloadFile> getFiles() {
        return mFiles;
    }

    public int getProgress() {
        return mProgress;
    }
}
