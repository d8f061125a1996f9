/*
 * Downloads a list of URLs in turn on an AsyncTask background thread, into memory or into
 * temporary files that are optionally MD5-checked and renamed into place only after every download
 * finished. A DownloadClient gets progress and the outcome on the UI thread. The static factories
 * start the work at once, leaving cancel as the caller's only control; on failure or cancellation
 * the temporary files are deleted.
 */
package com.melravel.handicalendar.shared.net;

import android.os.AsyncTask;

import com.melravel.handicalendar.shared.util.HLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileDownloader {
	private DownloadClient mDownloadClient;

	private AsyncFileDownloader mDownloader;

	private List<FileDownloadInfo> mFilesToDownload;

	/**
	 * Wraps one entry in a list so the single and batch cases share one path.
	 */
	public static FileDownloader downloadFile(FileDownloadInfo fileInfo,
			DownloadClient client) {
		List<FileDownloadInfo> fileDownloadInfoList = new ArrayList<FileDownloadInfo>();
		fileDownloadInfoList.add(fileInfo);
		return downloadFiles(fileDownloadInfoList, client);
	}

	public static FileDownloader downloadFiles(
			List<FileDownloadInfo> fileDownloadInfoList,
			DownloadClient client) {
		FileDownloader downloader = new FileDownloader(fileDownloadInfoList,
				client);
		downloader.execute();
		return downloader;
	}

	private FileDownloader(List<FileDownloadInfo> filesToDownload,
			DownloadClient client) {
		mDownloadClient = client;
		mFilesToDownload = filesToDownload;

		mDownloader = new AsyncFileDownloader();
	}

	/**
	 * The client hears of cancellation here, at once, and is then dropped, so no later progress,
	 * extra work or completion callback reaches it.
	 */
	public void cancel() {
		mDownloader.cancel(true);
		if (mDownloadClient != null) {
			mDownloadClient.downloadCompleted(false, /* isCanceled */true,
					mFilesToDownload);
			mDownloadClient = null;
		}
	}

	private void execute() {
		mDownloader.execute();
	}

	private class AsyncFileDownloader extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(final Void... unused) {
			boolean success = true;
			boolean completed = false;
			int totalBytesRead = 0;
			InputStream input = null;
			FileDownloadInfo fileInfo = null;
			try {
				FileDownloadInfo currentFileInfo = null;
				for (int currentFileNbr = 0; currentFileNbr < mFilesToDownload
						.size(); currentFileNbr++) {
					// Percent done at the start of each file: with three files, file 1 starts at
					// 1/3*100, truncated to 33.
					publishProgress((int) ((double) currentFileNbr / mFilesToDownload
							.size() * 100.0d), currentFileNbr, totalBytesRead);

					currentFileInfo = mFilesToDownload.get(currentFileNbr);
					fileInfo = currentFileInfo;

					final URLConnection conn = currentFileInfo.connect();
					if (input != null) {
						input.close();
					}
					input = new BufferedInputStream(conn.getInputStream());

					final byte data[] = new byte[1024];
					int count;
					int currentBytesRead = 0;
					int loopCount = 0;
					// getContentLength gives -1 when the server sends no length, which turns off
					// the in-file progress below.
					final double fileLength = conn.getContentLength();
					while (!isCancelled()
							&& (count = input.read(data, 0, 1024)) != -1) {
						currentFileInfo.write(data, count);

						currentBytesRead += count;
						totalBytesRead += count;

						loopCount++;
						// Every 100 reads (up to 100 KB) progress adds the file's fraction: file 1
						// of 3, half read, gives (1 + 0.5) / 3 * 100 = 50.
						if (loopCount % 100 == 0 && fileLength > 0) {
							publishProgress(
									(int) ((currentFileNbr + currentBytesRead
											/ fileLength) / mFilesToDownload
											.size() * 100d), currentFileNbr,
									totalBytesRead);
						}
					}
					if (!isCancelled()) {
						success &= fileInfo.closeAndVerifyDownload();
					}
					// A checksum mismatch or cancellation stops the batch; the finally block then
					// discards all temporary files.
					if (!(success && (!isCancelled()))) {
						return false;
					}
				}
				completed = true;
			} catch (IOException e) {
				HLog.exception(e);
				return false;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (fileInfo != null) {
						fileInfo.close();
					}
				} catch (IOException exception) {
					exception.printStackTrace();
				}
				// Failed or interrupted downloads discard their temporary files
				if (!completed) {
					for (FileDownloadInfo fileDownloadInfo : mFilesToDownload) {
						fileDownloadInfo.cleanUp(false);
					}
				}
			}

			// Renames each temp file into place; once one rename fails, success is false and the
			// later entries' temp files are deleted instead of kept.
			for (FileDownloadInfo fileDownloadInfo : mFilesToDownload) {
				success &= fileDownloadInfo.cleanUp(success);
			}

			final DownloadClient client = mDownloadClient;
			if (client != null && success && !isCancelled()) {
				client.doExtraWorkInThread(mFilesToDownload);
			}

			return success;
		}

		@Override
		protected void onPostExecute(
				final Boolean filesDownloadedSuccessfully) {
			if (mDownloadClient != null) {
				mDownloadClient.downloadCompleted(
						filesDownloadedSuccessfully, isCancelled(),
						mFilesToDownload);
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			if (mDownloadClient != null) {
				mDownloadClient.updateProgress(progress[0], progress[1],
						progress[2]);
			}
		}
	}

	/**
	 * One download's source and destination; the factories choose memory (no path), a file, or a
	 * file with an expected MD5 in lowercase hex.
	 */
	public static class FileDownloadInfo {
		private OutputStream mOutput;
		private String mUrl;
		private String mLocalPath;
		private String mTempLocalPath;
		private String mMd5Checksum;
		private MessageDigest mMd5;
		private String mResult;

		public static FileDownloadInfo downloadData(String urlFrom) {
			return new FileDownloadInfo(urlFrom, null, null);
		}

		public static FileDownloadInfo saveFile(String urlFrom, String pathTo) {
			return new FileDownloadInfo(urlFrom, pathTo, null);
		}

		public static FileDownloadInfo saveAndVerifyFile(String urlFrom,
				String pathTo, String md5) {
			return new FileDownloadInfo(urlFrom, pathTo, md5);
		}

		private FileDownloadInfo(String url, String localPath, String md5Checksum) {
			mUrl = url;
			mLocalPath = localPath;
			mMd5Checksum = md5Checksum;
			// A digest is made only when a checksum is expected, and write updates it with every
			// chunk.
			if (md5Checksum != null) {
				try {
					mMd5 = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					HLog.exception(e);
				}
			}
		}

		private URLConnection connect() throws IOException {
			final URL urlConn = new URL(mUrl);
			final URLConnection conn = urlConn.openConnection();
			// Connect waits up to 15 s and each read up to 20 s; a timeout raises an IOException
			// that fails the batch.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.connect();
			return conn;
		}

		private void write(byte[] data, int count) throws IOException {
			// The sink opens lazily on the first chunk, so an entry that receives no bytes never
			// gets a temporary file.
			if (mOutput == null) {
				if (mLocalPath != null) {
					mTempLocalPath = getTempFileUrl();
					final File file = new File(mTempLocalPath);
					final File parentDir = file.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					mOutput = new FileOutputStream(mTempLocalPath);
				} else {
					mOutput = new ByteArrayOutputStream();
				}
			}
			mOutput.write(data, 0, count);
			if (mMd5 != null) {
				mMd5.update(data, 0, count);
			}
		}

		/**
		 * Two hex digits per byte: adding 0x100 forces a leading 1 that substring drops, so 10
		 * gives "10a", then "0a".
		 */
		private static String md5ByteToString(byte[] data) {
			final StringBuilder md5String = new StringBuilder();
			for (int idx = 0; idx < data.length; idx++) {
				md5String.append(Integer.toString((data[idx] & 0xFF) + 0x100,
						16).substring(1));
			}
			return md5String.toString();
		}

		private boolean closeAndVerifyDownload() throws IOException {
			close();
			if (mMd5 != null && mMd5Checksum != null) {
				final String downloadedMd5 = md5ByteToString(mMd5.digest());
				return mMd5Checksum.equals(downloadedMd5);
			}
			return true;
		}

		private void close() throws IOException {
			if (mOutput != null) {
				// Memory downloads keep their bytes as text in the platform default charset, read
				// back through getResult.
				if (mOutput instanceof ByteArrayOutputStream) {
					mOutput.flush();
					mResult = mOutput.toString();
				}
				mOutput.close();
			}
		}

		/**
		 * With a path, success renames the temp file over the target; failure, or no temp file at
		 * all, deletes it and returns false.
		 */
		private boolean cleanUp(boolean success) {
			boolean result = success;
			if (mLocalPath != null) {
				if (mTempLocalPath != null) {
					File file = new File(mTempLocalPath);
					if (result) {
						File localFile = new File(mLocalPath);
						if (localFile.exists()) {
							localFile.delete();
						}
						if (file.renameTo(localFile)) {
							result = true;
						} else {
							result = false;
						}
					}
					if (!result) {
						file.delete();
					}
				} else {
					result = false;
				}
			}
			return result;
		}

		public String getUrl() {
			return mUrl;
		}

		public String getResult() {
			return mResult;
		}

		/**
		 * Gives <local path>.<current millis>.tmp_file beside the target, so the rename stays in
		 * one folder.
		 */
		private String getTempFileUrl() {
			final StringBuilder sb = new StringBuilder();
			sb.append(mLocalPath);
			sb.append('.');
			sb.append(System.currentTimeMillis());
			sb.append(".tmp_file");
			return sb.toString();
		}
	}

	/**
	 * Only downloadCompleted must be written; progress and extra work default to nothing.
	 */
	public static abstract class DownloadClient {
		public abstract void downloadCompleted(
				final boolean filesDownloadedSuccessfully,
				final boolean downloadWasCanceled,
				List<FileDownloadInfo> downloadedFiles);

		public void updateProgress(final int progress,
				final int currentFileNbr, final int totalBytesRead) {

		}

		/**
		 * Runs on the background thread only after every file succeeded and was renamed, before
		 * downloadCompleted.
		 */
		public void doExtraWorkInThread(List<FileDownloadInfo> downloadedFiles) {

		}
	}
}
