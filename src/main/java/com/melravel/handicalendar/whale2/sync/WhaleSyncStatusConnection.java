/*
 * Lets a caller follow sync progress by binding to WhaleSyncService and giving it one
 * SyncListener. registerListener binds on first use, and the listener is passed on when the
 * connection arrives; unregisterListener detaches the listener and unbinds.
 */
package com.melravel.handicalendar.whale2.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.whale2.WhaleUserData;

public class WhaleSyncStatusConnection implements ServiceConnection {
    private WhaleSyncService mService;

    private WhaleSyncService.SyncListener mListener;

    private boolean mBound;

    public boolean isSyncing() {
        return WhaleUserData.isSyncing();
    }

    /**
     * The bind has no BIND_AUTO_CREATE flag, so it never creates the service; the connection
     * arrives only while the service exists, for example after an alarm starts it. mBound is set
     * without checking what bindService returns.
     */
    public void registerListener(WhaleSyncService.SyncListener listener) {
        mListener = listener;
        if (mService == null) {
            Intent wssIntent = new Intent(RootProject.getContext(),
                    WhaleSyncService.class);
            RootProject.getContext().bindService(wssIntent,
                    this,
                    Context.BIND_NOT_FOREGROUND);
            mBound = true;
        } else {
            mService.registerListener(listener);
        }
    }

    /**
     * A requested binding is unbound, whether or not the connection has arrived yet.
     */
    public void unregisterListener() {
        if (mService != null) {
            mService.unregisterListener();
        }
        if (mBound) {
            RootProject.getContext().unbindService(this);
            mBound = false;
        }
        mListener = null;
        mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        WhaleSyncService.SyncBinder binder = (WhaleSyncService.SyncBinder) service;
        mService = binder.getService();
        // The service replays start events right away if a sync is already running.
        mService.registerListener(mListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // mBound stays true, so a later unregisterListener still unbinds.
        mListener = null;
        mService.unregisterListener();
        mService = null;
    }
}
