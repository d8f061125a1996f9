/*
 * Adds shared byte counting to a file download: after the parent writes a chunk and updates the
 * file's progress, the count read is also added to the given DownloadProgressCounter.
 */
package com.melravel.handicalendar.common.net.download;

import java.io.IOException;

public class FileProgressDownloadTask extends FileDownloadTask {

	DownloadProgressCounter mProgressCounter;

	public FileProgressDownloadTask(DownloadFile fileToDownload, DownloadProgressCounter progressCounter) {
		super(fileToDownload);
		mProgressCounter = progressCounter;
	}
	
	@Override
	public void write(byte[] buffer, int bytesRead) throws IOException {
		super.write(buffer, bytesRead);
		mProgressCounter.addDownloadedBytes(bytesRead);
	}
	
}
