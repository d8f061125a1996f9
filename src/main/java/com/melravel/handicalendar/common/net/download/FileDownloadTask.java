/*
 * Streams a DownloadFile into a temp file beside its local path and hands each chunk to the file's
 * progress update. On finish it renames the temp file into place or deletes it. init must run
 * before write, because it creates the stream that getOutput returns, which is null until then.
 */
package com.melravel.handicalendar.common.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadTask extends DownloadTask {

	private DownloadFile mFileToDownload;
	private OutputStream mOutput;
	private File mTempDownloadFile;

	public FileDownloadTask(DownloadFile downloadFile) {
		super(downloadFile.getDownloadUrl());
		mFileToDownload = downloadFile;
	}

	@Override
	public void init() throws IOException {
		mTempDownloadFile = new File(getTempPath());
		
		File toSave = mTempDownloadFile.getParentFile();
		if(!toSave.exists()){
			// The result of mkdirs is not checked, so a folder that could not be made shows up as
			// the exception from opening the FileOutputStream.
			toSave.mkdirs();
		}
		mOutput = new FileOutputStream(mTempDownloadFile);
	}
	
	@Override
	public void write(byte[] buffer, int bytesRead) throws IOException {
		super.write(buffer, bytesRead);
		mFileToDownload.updateProgress(buffer, bytesRead);
	}
	
	@Override
	public OutputStream getOutput() {
		return mOutput;
	}
	
	@Override
	public void finishAndClose(boolean downloaded) throws IOException {
		super.finishAndClose(downloaded);
		handleTempFile(downloaded);
	}

	protected void handleTempFile(boolean downloaded) throws IOException {
		// Both failure paths delete the temp file and throw, so a false flag ends in an
		// IOException after the stream is already closed.
		if (downloaded) {
			File finalFile = new File(mFileToDownload.getLocalPath());
			if (!mTempDownloadFile.renameTo(finalFile)) {
				mTempDownloadFile.delete();
				throw new IOException("FileDownloadTask: Rename failed -> " + finalFile.getPath());
			}
		} else {
			mTempDownloadFile.delete();
			throw new IOException("FileDownloadTask: File removed. Downloaded -> " + downloaded);
		}
	}
	
	private String getTempPath(){
		// A time-stamped name keeps separate attempts apart, for example a local path of a/b.pdf
		// at time 12345 gives a/b.pdf.12345.tmp_file.
		return mFileToDownload.getLocalPath() + "." + System.currentTimeMillis() + ".tmp_file";
	}
}
