/*
 * Collects a download in memory, creating the buffer on the first getOutput; getResult decodes it
 * with the default charset and needs that buffer to exist first.
 */
package com.melravel.handicalendar.common.net.download;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class StringDownloadTask extends DownloadTask {

	private OutputStream mOutput;

	public StringDownloadTask(String url) {
		super(url);
	}

	@Override
	public OutputStream getOutput() {
		if (mOutput == null) {
			mOutput = new ByteArrayOutputStream();
		}
		return mOutput;
	}
	
	public String getResult(){
		return mOutput.toString();
	}

}
