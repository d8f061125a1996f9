/*
 * Streams a URL into a DownloadTask in 1 KiB chunks. asText is a shortcut that collects the body
 * into a String through StringDownloadTask. downloadData calls init, then write for each chunk,
 * and then finishAndClose in every case, telling the task whether the whole stream was read.
 * Failures are logged and rethrown.
 */
package com.melravel.handicalendar.common.net.download;

import com.melravel.handicalendar.common.log.Logg;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Used to handle the low level downloading of files and data
 */
public class Download {

    public static String asText(final String url) throws IOException {
        StringDownloadTask downloadTask = new StringDownloadTask(url);
        try {
            downloadData(downloadTask);
        } catch (IOException e) {
            // Wraps the failure to add the URL; downloadData has already logged the original
            // exception.
            throw new IOException("Download: Method: asText, Error when downloading data from " + url, e);
        }

        return downloadTask.getResult();
    }

    public static void downloadData(DownloadTask downloads)
            throws IOException {
        InputStream input = null;
        boolean success = false;
        try {
            downloads.init();
            input = connectTo(downloads.getUrl());
            final byte[] data = new byte[1024];
            int count;

            while ((count = input.read(data, 0, 1024)) != -1) {
                downloads.write(data, count);
            }
            success = true;
        } catch (IOException e) {
            Logg.exception(e);
            //Throw it again so that the user of this service will be notified that an error occured
            throw e;
        } finally {
            // Runs on failure too, so the stream is released and the task always gets the outcome.
            // success stays false if init, connecting or any read throws.
            IOUtils.closeQuietly(input);
            downloads.finishAndClose(success);
        }
    }

    private static InputStream connectTo(final String address)
            throws IOException {
        final URL url = new URL(address);
        final URLConnection connection = url.openConnection();
        // 15 s to connect and 20 s for each read; going past either throws an IOException
        // subclass.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.connect();
        return new BufferedInputStream(connection.getInputStream());
    }
}
