/*
 * Shows the progress of the first full sync with the server and decides where to go next. On
 * resume it starts a sync if none is running, follows sync progress through
 * WhaleSyncStatusConnection and internet status through AsyncWhaleStatus, and passes each update
 * to the status component. When a sync round stops with every client successful, it opens
 * DownloadInstallFilesActivity for an account with no sortable items, or the calendar otherwise.
 * When a client has failed attempts, it shows failure texts instead. A Handler refreshes the
 * connection status every ten seconds while the screen is resumed. All registrations made in
 * onResume are undone in onPause.
 */
package com.melravel.handicalendar.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.CalendarView;
import com.melravel.handicalendar.common.net.status.AsyncInternetStatus;
import com.melravel.handicalendar.common.net.status.AsyncWhaleStatus;
import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;
import com.melravel.handicalendar.whale2.sync.WhaleSyncService;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatusConnection;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;
import com.melravel.handicalendar.widget.SyncStatusComponent;

import java.util.List;

public class InitialSyncActivity extends RootView implements AsyncInternetStatus.InternetStatusListener,
        WhaleSyncService.SyncListener {

    private TextView mTitle;
    private TextView mText;
    private SyncStatusComponent mSyncComponent;

    private WhaleSyncStatusConnection mSyncStatusConn = new WhaleSyncStatusConnection();
    private AsyncWhaleStatus mInternetStatus = new AsyncWhaleStatus();
    /**
     * Ten seconds between connection status refreshes.
     */
    private static final long REFRESH_INTERVAL = 10000l;
    private Handler mRefreshHandler = new Handler();

    /**
     * When a sync-started broadcast arrives, the sync listener is registered so a sync begun after
     * resume is still followed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSyncStatusConn.registerListener(InitialSyncActivity.this);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.activity_initial_sync);
        setupChildViews();
        setupCaption();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a full sync only when none is running, so resuming during a sync does not start
        // another one.
        if (!mSyncStatusConn.isSyncing()) {
            WhaleSynchronizer.syncAll();
            mSyncComponent.setToWaiting();
        }

        final IntentFilter filter = new IntentFilter("se.melravel.memoplanner.WHALE_SYNC_STARTED");
        // On API 33 and later an export flag is required; RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        mInternetStatus.registerListener(this);
        mSyncComponent.updateConnectionStatus(mInternetStatus.getStatus());
        refreshConnectionStatus();

        // Listening is needed while a sync runs or when none has ever finished. Otherwise a sync
        // has already succeeded, so the branch below passes true and moves on at once.
        if (mSyncStatusConn.isSyncing()) {
            mSyncStatusConn.registerListener(this);
        } else if (!WhaleSyncStatus.hasSyncedAtLeastOnce()) {
            mSyncStatusConn.registerListener(this);
        } else {
            syncCompleted(WhaleSyncStatus.hasSyncedAtLeastOnce());
        }

        mSyncComponent.updateClientsSyncStatus(WhaleSyncStatus.getSyncResultsFromClients());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        mSyncStatusConn.unregisterListener();
        mInternetStatus.unregisterListener();
        // Removing all callbacks stops the self-rescheduling refresh loop.
        mRefreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onInternetStatusChanged(final InternetStatus.Status status) {
        mSyncComponent.updateConnectionStatus(status);
    }

    @Override
    public void onSyncStarted(final WhaleSyncStatus.WhaleSyncClientInfo clientInfo) {
        mSyncComponent.updateSyncResult(clientInfo);
    }

    @Override
    public void onSyncStopped(final WhaleSyncStatus.WhaleSyncClientInfo clientInfo) {
        mSyncComponent.updateSyncResult(clientInfo);
    }

    @Override
    public void onSyncFailed(final WhaleSyncStatus.WhaleSyncClientInfo clientInfo, final Throwable t) {
        // Records the failure on the client info before the view is updated with it.
        WhaleSyncStatus.WhaleSyncClientInfo.syncFailed(clientInfo, t);
        mSyncComponent.updateSyncResult(clientInfo);
    }

    @Override
    public void onSyncClientProgressUpdate(final WhaleSyncStatus.WhaleSyncClientInfo clientInfo) {
        mSyncComponent.updateSyncResult(clientInfo);
    }

    @Override
    public void onSyncStopped(final List<WhaleSyncStatus.WhaleSyncClientInfo> clientInfos) {
        mSyncComponent.updateClientsSyncStatus(clientInfos);
        // For example, client A succeeds and client B fails with one failed attempt: allSuccessful
        // becomes false and the maximum becomes 1, so the failure texts show. If no client
        // succeeded and none has failed attempts, nothing happens and the screen keeps waiting. An
        // empty list counts as all successful.
        boolean allSuccessful = true;
        int maxFailedAttempts = 0;

        for (final WhaleSyncStatus.WhaleSyncClientInfo clientInfo : clientInfos) {
            allSuccessful = allSuccessful && clientInfo.lastSyncSuccessful;
            if (clientInfo.failedAttempts > maxFailedAttempts) {
                maxFailedAttempts = clientInfo.failedAttempts;
            }
        }

        if (allSuccessful || maxFailedAttempts > 0) {
            syncCompleted(allSuccessful);
        }
    }

    private void setupChildViews() {
        mTitle = (TextView) findViewById(R.id.initial_sync_caption);
        mText = (TextView) findViewById(R.id.initial_sync_text);
        mSyncComponent = (SyncStatusComponent) findViewById(R.id.sync_status);
    }

    private void setupCaption() {
        final Caption caption = (Caption) findViewById(R.id.settingsCaption);
        caption.setTitle(R.string.syncing_whale_data_caption);
    }

    private void syncCompleted(final boolean completedSuccessfully) {
        if (completedSuccessfully) {
            if (checkIfNewAccount()) {
                startDownloadInstallFilesActivity();
            } else {
                startCalendarActivity();
            }
            // Both routes leave this screen once the sync has succeeded.
            finish();
        } else {
            findViewById(R.id.initial_sync_progressbar).setVisibility(View.GONE);
            mTitle.setText(R.string.syncing_whale_failed_data_caption);
            mText.setText(R.string.syncing_whale_failed_data_text);
        }
    }

    private void startDownloadInstallFilesActivity() {
        startActivity(new Intent(this, DownloadInstallFilesActivity.class));
    }

    private boolean checkIfNewAccount() {
        // The account counts as new only if every count is zero; an empty map also counts as new.
        for (final Integer count : SortableItemDb.getCount().values()) {
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    private void refreshConnectionStatus() {
        // Clearing pending posts first keeps a single refresh loop, however often this is called.
        mRefreshHandler.removeCallbacksAndMessages(null);
        mRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before updating, so the loop runs until onPause removes the
                // callbacks.
                refreshConnectionStatus();
                mSyncComponent.updateConnectionStatus(mInternetStatus.getStatus());
            }
        }, REFRESH_INTERVAL);
    }

    private void startCalendarActivity() {
        startActivity(new Intent(this, CalendarView.class));
        finish();
    }
}
