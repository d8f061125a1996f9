/*
 * Downloads batches of files in the background and reports progress to listeners grouped by a
 * caller-chosen tag. IntentService handles one intent at a time on its worker thread. Each intent
 * carries a tag and a parcelled list of DownloadFile. The service marks that tag's status as
 * started, sums the target sizes for a shared progress counter, downloads with retries, and posts
 * the result. Bound clients reach the same instance through DownloadBinder to register listeners
 * and query status. Status and listener lists are created per tag on first use and kept for the
 * life of the service.
 */
package com.melravel.handicalendar.common.net.download;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.utils.CbAssert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends IntentService {
    public static final String FILES = "com.melravel.handicalendar.common.net.download.DownloadService.FILES";
    public static final String TAG = "com.melravel.handicalendar.common.net.download.DownloadService.TAG";
    /**
     * Milliseconds to wait before each retry round.
     */
    private static final int SLEEP_BEFORE_NEXT_RETRY = 1000;
    /**
     * Three rounds after the first pass, so one file can be tried up to four times.
     */
    private static final int MAX_NUMBER_OF_RETRIES = 3;

    /**
     * Keyed by tag. The lists are CopyOnWriteArrayList, so the main thread can iterate them while
     * bound clients add or remove listeners.
     */
    private ConcurrentHashMap<String, List<DownloadProgress>> mListeners = new ConcurrentHashMap<String, List<DownloadProgress>>();
    private ConcurrentHashMap<String, DownloadStatus> mDownloadStatus = new ConcurrentHashMap<String, DownloadStatus>();
    private DownloadBinder mDownloadBinder = new DownloadBinder();

    public DownloadService() {
        super("DownloadService");
    }

    public static boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) RootProject.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares this class's name with every service ActivityManager reports as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logg.d("DownloadService: onBind.");
        return mDownloadBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logg.d("DownloadService: Service destroyed.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final DownloadStatus status = createOrFetchDownloadStatus(intent.getStringExtra(TAG));
        final List<DownloadProgress> listeners = createOrFetchListeners(intent.getStringExtra(TAG));
        ArrayList<DownloadFile> files = intent.getParcelableArrayListExtra(FILES);
        Logg.d("DownloadService: onHandleIntent: " + files.toString());
        status.downloadStarted(files);

        // Listener callbacks are posted to the main thread, so they may run after the worker
        // thread has moved on to downloading.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadProgress listener : listeners) {
                    listener.onDownloadStarted();
                }
            }
        });

        // The total counts the target size of every file, including finished ones, because
        // downloadAndRetry credits those in full.
        long totalSize = 0;
        for (DownloadFile file : files) {
            totalSize += file.getTargetSize();
        }
        DownloadProgressCounter progressCounter = new DownloadProgressCounter(totalSize, status, listeners);
        final List<DownloadFile> failedFiles = downloadAndRetry(files, progressCounter, MAX_NUMBER_OF_RETRIES);
        status.downloadFinished();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadProgress listener : listeners) {
                    // Success means no file was still failing after the last retry round.
                    listener.onDownloadFinished(failedFiles.size() == 0);
                }
            }
        });
    }

    /**
     * Downloads each file that is not yet complete and collects those whose download threw. While
     * retries remain, it sleeps one second and recurses on the failed files only. For example,
     * with three files where one fails twice and then succeeds, the calls handle 3, then 1, then 1
     * file, and the result is empty.
     */
    private List<DownloadFile> downloadAndRetry(List<DownloadFile> files, DownloadProgressCounter progressCounter, int numberOfRetries) {
        FileProgressDownloadTask downloadTask;
        List<DownloadFile> failedFiles = new ArrayList<DownloadFile>();
        for (DownloadFile file : files) {
            if (file.isDownloaded()) {
                progressCounter.addDownloadedBytes(file.getTargetSize());
            } else {
                downloadTask = new FileProgressDownloadTask(file, progressCounter);
                try {
                    Download.downloadData(downloadTask);
                } catch (IOException e) {
                    failedFiles.add(file);
                }
            }
        }
        if (failedFiles.size() > 0 && numberOfRetries > 0) {
            try {
                Thread.sleep(SLEEP_BEFORE_NEXT_RETRY);
                return downloadAndRetry(failedFiles, progressCounter, numberOfRetries - 1);
            } catch (InterruptedException e) {
                Logg.exception(e);
            }
        }
        return failedFiles;
    }

    public void registerListener(String tag, DownloadProgress listener) {
        // A listener added under a tag before or during a run gets that run's later callbacks.
        createOrFetchListeners(tag).add(listener);
    }

    public void unregisterListener(String tag, DownloadProgress listener) {
        createOrFetchListeners(tag).remove(listener);
    }

    public boolean isDownloading(String tag) {
        return createOrFetchDownloadStatus(tag).isDownloading();
    }

    public List<DownloadFile> getDownloadingFiles(String tag) {
        return createOrFetchDownloadStatus(tag).getFiles();
    }

    /**
     * synchronized makes the check-then-put one step, so two callers asking for a new tag get the
     * same status object.
     */
    private synchronized DownloadStatus createOrFetchDownloadStatus(String tag) {
        CbAssert.isNotNull(tag, "DownloadService: A tag is required");
        if (mDownloadStatus.containsKey(tag)) {
            return mDownloadStatus.get(tag);
        }
        DownloadStatus status = new DownloadStatus();
        mDownloadStatus.put(tag, status);
        return status;
    }

    private synchronized List<DownloadProgress> createOrFetchListeners(String tag) {
        CbAssert.isNotNull(tag, "DownloadService: A tag is required");
        if (mListeners.containsKey(tag)) {
            return mListeners.get(tag);
        }
        List<DownloadProgress> listeners = new CopyOnWriteArrayList<DownloadProgress>();
        mListeners.put(tag, listeners);
        return listeners;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getDownloadService() {
            return DownloadService.this;
        }
    }
}
