/*
 * Wraps log zipping and log uploading as two lazy RxJava Completables that share one
 * LogFileUploader, so the zip one must complete before the upload one is subscribed.
 */
package com.melravel.handicalendar.common.net.upload;

import io.reactivex.Completable;

public class PushLogFileUploader {

    private LogFileUploader mLogFileUploader;

    public PushLogFileUploader() {
        mLogFileUploader = new LogFileUploader();
    }

    public Completable getLogZipFileObservable() {
        return Completable.fromAction(() -> mLogFileUploader.createLogZipFile());
    }

    public Completable getUploadFileObservable() {
        return Completable.fromAction(() -> uploadFile());
    }

    /**
     * Passes no listener, so progress and the outcome go unreported. The Completable finishes once
     * the task has started, not when the upload ends.
     */
    private void uploadFile() {
        FilePostUploader.uploadFile(LogFileUploader.getUploadPath(), mLogFileUploader.getLoggFile(), LogFileUploader.getUploadedFileName(), LogFileUploader.FORM_NAME, null);
    }

}
