/*
 * Uploads one file as a single multipart/form-data POST on an AsyncTask background thread and
 * reports progress and the result to an optional listener. The static uploadFile builds an
 * instance and starts its task at once, so callers keep the returned object only to cancel it. The
 * background step writes the part headers, streams the file in 1 KB chunks while publishing
 * percent progress, writes the closing delimiter and counts only HTTP 200 as success.
 * onProgressUpdate and onPostExecute pass these on to UploadClient on the main thread. cancel
 * notifies the listener itself and then drops it.
 */
package com.melravel.handicalendar.common.net.upload;

import android.os.AsyncTask;

import com.melravel.handicalendar.common.log.Logg;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class FilePostUploader {

    /**
     * Size of each chunk copied from the file into the request, and so the step at which progress
     * is published and cancellation is checked.
     */
    private static final int BUFFER_SIZE = 1 * 1024;
    private static final int REQUEST_CODE_SUCCESSFUL = 200;
    /**
     * CRLF ends every multipart header line; on its own it is the blank line that separates the
     * part headers from the file bytes.
     */
    private static final String EMPTY_ROW = "\r\n";
    private static final String FILE_CONTENT_TYPE = "Content-Type: application/octet-stream" + EMPTY_ROW;
    private static final String POST_REQUEST = "POST";
    private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"" + EMPTY_ROW;
    private static final String REQUEST_CONTENT_TYPE = "Content-Type";
    /**
     * Opening delimiter line. FORM_END_PART adds a CRLF before the boundary and two dashes after
     * it, so with a 36-character UUID boundary the opening line is 40 characters and the closing
     * one 44.
     */
    private static final String FORM_START_PART = "--%s" + EMPTY_ROW;
    private static final String FORM_END_PART = "\r\n--%s--" + EMPTY_ROW;
    private static final String FORM_BOUNDARY = "multipart/form-data;boundary=%s";

    /**
     * One task per instance. An AsyncTask can be executed only once, so each upload needs a new
     * FilePostUploader.
     */
    private AsyncFileUploader mUploader;
    private File mFileToUpload;
    private String mUploadUrl;
    private String mFileName;
    private String mFormFileName;
    /**
     * May be null. Every callback checks it, and cancel clears it so later callbacks are skipped.
     */
    private UploadClient mUploadClient;

    /**
     * fileName is the filename sent in the Content-Disposition header and formFileName is the form
     * field name. listener may be null for fire-and-forget uploads.
     */
    public static FilePostUploader uploadFile(String uploadUrl, File file, String fileName, String formFileName, UploadClient listener) {
        FilePostUploader instance = new FilePostUploader(uploadUrl, file, fileName, formFileName, listener);
        instance.execute();

        return instance;
    }

    private FilePostUploader(String uploadUrl, File fileToUpload, String fileName, String formFileName, UploadClient uploadClient) {
        mUploadUrl = uploadUrl;
        mFileToUpload = fileToUpload;
        mFileName = fileName;
        mFormFileName = formFileName;
        mUploadClient = uploadClient;
        mUploader = new AsyncFileUploader();
    }

    private class AsyncFileUploader extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A fresh random boundary for each request keeps it from matching anything inside the
            // file bytes.
            String boundary = UUID.randomUUID().toString();
            boolean wasSuccessful = false;
            FileInputStream fileInputStream = null;
            DataOutputStream requestWriter = null;
            HttpURLConnection connection = null;

            byte[] readBuffer;
            int bytesRead;

            try {
                fileInputStream = new FileInputStream(mFileToUpload);

                // The body length set next adds up each header piece, the blank line, the file
                // length and the closing delimiter. For a 1000-byte file that is 40 + disposition
                // length + 40 + 2 + 1000 + 44. Every string written below must match these pieces
                // exactly, or the declared length will be wrong.
                connection = (HttpURLConnection) new URL(mUploadUrl).openConnection();
                // Streams the body with its exact length instead of holding the whole file in memory.
                connection.setFixedLengthStreamingMode(String.format(Locale.US, FORM_START_PART, boundary).length()
                        + String.format(Locale.US, CONTENT_DISPOSITION, mFormFileName, mFileName).length()
                        + FILE_CONTENT_TYPE.length() + EMPTY_ROW.length() + mFileToUpload.length()
                        + String.format(Locale.US, FORM_END_PART, boundary).length());
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod(POST_REQUEST);
                connection.setRequestProperty(REQUEST_CONTENT_TYPE, String.format(Locale.US, FORM_BOUNDARY, boundary));

                // writeBytes sends the low byte of each character, which is why the lengths above
                // count characters.
                requestWriter = new DataOutputStream(connection.getOutputStream());
                requestWriter.writeBytes(String.format(Locale.US, FORM_START_PART, boundary));
                requestWriter.writeBytes(String.format(Locale.US, CONTENT_DISPOSITION, mFormFileName, mFileName));
                requestWriter.writeBytes(FILE_CONTENT_TYPE);
                requestWriter.writeBytes(EMPTY_ROW);

                readBuffer = new byte[BUFFER_SIZE];
                // Held as a double so the division below is not integer division: 512 of 2048
                // bytes gives 0.25 * 100 = 25 percent. An empty file never enters the loop.
                double fullSize = fileInputStream.getChannel().size();
                long totalRead = 0;
                // Cancelling stops the copy between 1 KB chunks and drops the request unfinished.
                while (!isCancelled() && (bytesRead = fileInputStream.read(readBuffer, 0, BUFFER_SIZE)) > 0) {
                    requestWriter.write(readBuffer, 0, bytesRead);
                    totalRead += bytesRead;
                    publishProgress((int) (totalRead / fullSize * 100));
                }
                // After a cancel the closing delimiter is never sent, the connection is dropped
                // and false is returned. The finally block still closes both streams.
                if (isCancelled()) {
                    connection.disconnect();
                    return false;
                }
                requestWriter.writeBytes(String.format(Locale.US, FORM_END_PART, boundary));

                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // leaves wasSuccessful false.
                if (connection.getResponseCode() == REQUEST_CODE_SUCCESSFUL) {
                    wasSuccessful = true;
                }
                connection.disconnect();
            } catch (IOException e) {
                // Any I/O failure, such as a missing file or a refused connection, is logged and
                // the task yields false.
                Logg.exception(e);
            } finally {
                // This cleanup runs on every path, including the early return after a cancel.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (requestWriter != null) {
                        requestWriter.flush();
                        requestWriter.close();
                    }
                } catch (IOException e) {
                    Logg.exception(e);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return wasSuccessful;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mUploadClient != null) {
                mUploadClient.updateProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            // When the task was cancelled, AsyncTask calls onCancelled instead of this method, so
            // a cancelled outcome reaches the listener through cancel.
            if (mUploadClient != null) {
                mUploadClient.uploadCompleted(successful, isCancelled());
            }
        }
    }

    /**
     * Interrupts the background thread if it is running, reports a cancelled failure straight away
     * and clears the listener, so it hears of the outcome once and gets no more progress.
     */
    public void cancel() {
        mUploader.cancel(true);
        if (mUploadClient != null) {
            mUploadClient.uploadCompleted(false, true);
            mUploadClient = null;
        }
    }

    private void execute() {
        mUploader.execute();
    }

    /**
     * updateProgress receives values from 0 to 100; uploadCompleted receives the success flag and
     * whether the upload was cancelled.
     */
    public interface UploadClient {
        void updateProgress(int progress);
        void uploadCompleted(boolean successful, boolean canceled);
    }

}
