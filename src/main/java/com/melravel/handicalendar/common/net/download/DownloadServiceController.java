/*
 * Client handle for one tag of DownloadService. It starts the service with files and binds to it,
 * hands the optional listener to the bound service, and answers status queries through it. Binding
 * completes later, so isDownloading and getDownloadingFiles give false and null until
 * onServiceConnected has run, and again after detach or a disconnect. detach unbinds and
 * unregisters the listener.
 */
package com.melravel.handicalendar.common.net.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.utils.CbAssert;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceController implements ServiceConnection {
    private String mTag;
    private DownloadListener mListener;
    private DownloadService mBoundService;

    public DownloadServiceController(String tag) {
        this(tag, null);
    }

    public DownloadServiceController(String tag, DownloadListener listener) {
        // The tag picks which status and listener list on the service this controller uses, so it
        // is checked with CbAssert first.
        CbAssert.isNotNullOrEmpty(tag, "DownloadServiceProgress: You need to set a tag");
        this.mListener = listener;
        this.mTag = tag;
    }

    public boolean isDownloading() {
        return mBoundService != null && mBoundService.isDownloading(mTag);
    }

    public String getTag(){
        return mTag;
    }

    public List<DownloadFile> getDownloadingFiles() {
        return mBoundService != null ? mBoundService.getDownloadingFiles(mTag) : null;
    }

    public void downloadFiles(ArrayList<DownloadFile> files) {
        Intent downloadService = new Intent(RootProject.getContext(), DownloadService.class);
        downloadService.putExtra(DownloadService.TAG, mTag);
        downloadService.putParcelableArrayListExtra(DownloadService.FILES, files);
        // The service is both started, so the batch runs as queued work, and bound, so this
        // controller gets the binder. BIND_NOT_FOREGROUND keeps the binding from raising the
        // service to the client's foreground priority.
        RootProject.getContext().startService(downloadService);
        RootProject.getContext().bindService(downloadService, this, Context.BIND_NOT_FOREGROUND);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBoundService = ((DownloadService.DownloadBinder) service).getDownloadService();
        if (mListener != null) {
            // The listener is registered only once the service object is known; until then it gets
            // no callbacks.
            mBoundService.registerListener(mTag, mListener);
            mListener.onConnectedToService();
        }
        mBoundService.getDownloadingFiles(mTag);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect without unbinding, and the listener is not removed from the old
        // service object.
        mBoundService = null;
        if (mListener != null) {
            mListener.onDisconnectedFromService();
        }
    }

    public void attach() {
        // Binds only when a DownloadService is already running, for example to reconnect a
        // recreated screen to a download in progress.
        if (DownloadService.isServiceRunning()) {
            Intent downloadService = new Intent(RootProject.getContext(), DownloadService.class);
            downloadService.putExtra(DownloadService.TAG, mTag);
            RootProject.getContext().bindService(downloadService, this, Context.BIND_NOT_FOREGROUND);
        }
    }

    public void detach() {
        if (mBoundService != null) {
            // The listener is removed and told of the disconnect here, because
            // onServiceDisconnected is not called when the client unbinds itself.
            RootProject.getContext().unbindService(this);
            if (mListener != null) {
                mBoundService.unregisterListener(mTag, mListener);
                mListener.onDisconnectedFromService();
            }
            mBoundService = null;
        }
    }

    /**
     * Replaces the listener; while bound, the new listener takes the old one's place on the service.
     */
    public void setDownloadListener(DownloadServiceController.DownloadListener listener) {
        if (mBoundService != null) {
            if (mListener != null) {
                mBoundService.unregisterListener(mTag, mListener);
            }
            if (listener != null) {
                mBoundService.registerListener(mTag, listener);
            }
        }
        this.mListener = listener;
    }

    public interface DownloadListener extends DownloadProgress {
        void onConnectedToService();
        void onDisconnectedFromService();
    }
}
