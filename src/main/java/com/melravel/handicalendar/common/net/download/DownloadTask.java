/*
 * Base for a download sink whose subclasses supply the stream: write passes each chunk to
 * getOutput, and finishAndClose flushes and closes it, ignoring its flag here; init does nothing
 * unless overridden.
 */
package com.melravel.handicalendar.common.net.download;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DownloadTask {

	private String mUrl;

	public DownloadTask(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void write(byte[] buffer, int bytesRead) throws IOException {
		getOutput().write(buffer, 0, bytesRead);
	}

	public void init() throws IOException {}

	public void finishAndClose(boolean shouldHandleFile) throws IOException {
		getOutput().flush();
		getOutput().close();
	}

	public abstract OutputStream getOutput();
}
