/*
 * Keeps the state of one download run, with every access under the object's lock. downloadStarted
 * sets the running flag and the file list; downloadFinished clears only the flag, so getFiles
 * still returns the last list.
 */
package com.melravel.handicalendar.common.net.download;

import java.util.List;

public class DownloadStatus {
	private int mProgress = 0;
	private boolean mIsDownloading;
	private List<DownloadFile> mFiles;

	public synchronized void updateProgress(int progress) {
		mProgress = progress;
	}

	public synchronized void downloadStarted(List<DownloadFile> files) {
		mIsDownloading = true;
		mFiles = files;
	}

	public synchronized void downloadFinished() {
		mIsDownloading = false;
	}

	public synchronized boolean isDownloading() {
		return mIsDownloading;
	}

	public synchronized List<DownloadFile> getFiles() {
		return mFiles;
	}

	public synchronized int getProgress() {
		return mProgress;
	}
}
