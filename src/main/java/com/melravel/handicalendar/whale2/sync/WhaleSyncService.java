/*
 * Runs a background sync of the registered clients that need it, as an Android service started by
 * an alarm. scheduleNextSync sets a wake-up alarm for the earliest wanted time. onStartCommand
 * sets the shared syncing flag, holds a wake lock and runs the clients' observables one after
 * another. When that chain completes, syncCompleted saves the status, clears the flag, schedules
 * the next alarm and stops the service. Progress reaches one bound SyncListener through the
 * TransformListener callbacks, which each client sends to this service while it runs.
 */
package com.melravel.handicalendar.whale2.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateFormat;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WhaleSyncService extends Service implements
        WhaleResultTransformer.TransformListener {
    /**
     * Offset from midnight in milliseconds: 180 minutes gives 10,800,000 ms.
     */
    private final static long DAILY_SYNC_TIME_OF_DAY = 180 * 60 * 1000; //03:00

    /**
     * Broadcast action sent when a new sync begins, limited to this app's package.
     */
    public static final String WHALE_SYNC_STARTED = "se.melravel.memoplanner.WHALE_SYNC_STARTED";

    /**
     * Built in the constructor, so it posts to the looper of the thread that creates the service,
     * which for an Android service is the main thread.
     */
    private Handler mHandler;

    private SyncBinder mBinder = new SyncBinder();

    private SyncListener mListener;

    /**
     * Taken when a sync begins and released in syncCompleted or onDestroy; the 10-minute timeout
     * frees it if neither of them runs.
     */
    private PowerManager.WakeLock mWakeLock;
    private static final String WAKE_LOCK_TAG = "se.melravel.memoplanner:wake_lock_tag";

    /**
     * Created lazily by SyncSubscriber.onSubscribe, so it stays null until a stream is subscribed;
     * onDestroy uses that null to tell whether a sync was started.
     */
    private CompositeDisposable mCompositeSubscription;

    public WhaleSyncService() {
        mHandler = new Handler();
    }

    /**
     * Does nothing while a sync runs or when shouldSync is false, which is why syncCompleted
     * clears the syncing flag before calling this. The PendingIntent always uses request code 0
     * and the same intent, so AlarmManager.set replaces any earlier alarm rather than adding a
     * second one.
     */
    static void scheduleNextSync() {
        if (!WhaleUserData.isSyncing() && WhaleUserData.shouldSync()) {
            Context context = RootProject.getContext();
            Intent serviceIntent = new Intent(context, WhaleSyncService.class);

            PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.RTC_WAKEUP, WhaleSyncService.getNextSyncTime(), alarmIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Listeners are attached on every start command, even when a sync is already running.
        registerListeners();
        // A second start during a running sync does not begin another sync.
        if (!WhaleUserData.isSyncing()) {
            WhaleUserData.setIsSyncing(true);

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
            mWakeLock.acquire(10 * 60 * 1000L /* 10 minutes */);
            // syncClients can finish synchronously and call stopSelf when nothing needs syncing;
            // the broadcast below is still sent in that case.
            syncClients();

            Intent broadcastIntent = new Intent(WHALE_SYNC_STARTED);
            broadcastIntent.setPackage(RootProject.getContext().getPackageName());
            sendBroadcast(broadcastIntent);
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        unregisterListeners();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        // Cleanup runs only if a sync subscribed a stream. After an authorization error, stopSelf
        // leads here: disposing stops the remaining clients, and this block also releases the lock
        // and clears the flag that syncCompleted would otherwise have cleared.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.dispose();
            mCompositeSubscription = null;
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            WhaleUserData.setIsSyncing(false);
        }
    }

    private void registerListeners() {
        for (SyncClientItem client: WhaleSynchronizer.getSyncClients()) {
            client.setWhaleTransformListener(this);
        }
    }

    private void unregisterListeners() {
        for (SyncClientItem client: WhaleSynchronizer.getSyncClients()) {
            client.setWhaleTransformListener(null);
        }
    }

    /**
     * If a sync is running, a start event is replayed for both directions of every client, so a
     * listener that binds late still sees each client as started. These events go through onStart
     * and reach the listener on the handler thread.
     */
    public void registerListener(SyncListener listener) {
        mListener = listener;
        if (WhaleUserData.isSyncing() && mListener != null) {
            for (SyncClientItem client : WhaleSynchronizer.getSyncClients()) {
                onStart(client.getDownloadSyncClientInfo());
                onStart(client.getUploadSyncClientInfo());
            }
        }
    }

    public void unregisterListener() {
        mListener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Final observer of the whole chain. Each client's errors are already turned into an empty
     * stream upstream, so onComplete is how a sync ends. Per-client progress is reported through
     * the TransformListener methods, not through this observer's item or error callbacks.
     */
    private class SyncSubscriber implements Observer<WhaleSyncClientInfo> {
        @Override
        public void onSubscribe(Disposable d) {
            if(mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(d);
        }

        @Override
        public void onNext(WhaleSyncClientInfo client) {}

        @Override
        public void onError(Throwable e) {}

        @Override
        public void onComplete() {
            Logg.d("WhaleSyncService: all clients completed");
            syncCompleted();
        }
    }

    private void syncClients() {
        if (WhaleUserData.shouldSync()) {

            Logg.d("WhaleSyncService - syncClients");

            SyncSubscriber subscriber = new SyncSubscriber();
            Collection<SyncClientItem> syncClients = WhaleSynchronizer.getSyncClients();

            List<Observable<WhaleSyncClientInfo>> clients = getClientsObservable(syncClients);

            // Start events go out for both directions of every registered client, including those
            // left out of the chain because needToSync is false.
            if(mListener != null) {
                for (SyncClientItem client : syncClients) {
                    onStart(client.getDownloadSyncClientInfo());
                    onStart(client.getUploadSyncClientInfo());
                }
            }

            // One client is subscribed directly. Several are concatenated, so they run one at a
            // time in collection order, each starting after the previous one completes. With none,
            // the sync completes at once. Example: clients A and B give concat(A, B), and
            // SyncSubscriber.onComplete fires after B ends.
            if (clients.size() == 1) {
                clients.get(0).compose(new SchedulersTransformer<>())
                        .subscribe(subscriber);
            } else if (clients.size() > 1) {
                Observable.concat(clients)
                        .compose(new SchedulersTransformer<>())
                        .subscribe(subscriber);
            } else {
                syncCompleted();
            }
        } else {
            syncCompleted();
        }
    }

    /**
     * Builds the sync observables of the clients that need to sync.
     * An error in one client ends only that client's stream, so the others still run.
     */
    private List<Observable<WhaleSyncClientInfo>> getClientsObservable(Collection<SyncClientItem> syncClients) {
        List<Observable<WhaleSyncClientInfo>> observeables = new ArrayList<>();
        for (SyncClientItem syncClient : syncClients) {
            if (syncClient.needToSync()) {
                observeables.add(syncClient.getSyncObservable().onErrorResumeNext(Observable.<WhaleSyncClientInfo>empty()));
            }
        }
        return observeables;
    }

    /**
     * Reached only after onStartCommand acquired mWakeLock, which is not null-checked here. The
     * syncing flag must be cleared before scheduleNextSync, which does nothing while the flag is
     * set; stopSelf then leads to onDestroy.
     */
    private void syncCompleted() {
        WhaleSyncStatus.save();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        WhaleUserData.setIsSyncing(false);
        if (mListener != null) {
            mListener.onSyncStopped(WhaleSyncStatus.getSyncResultsFromClients());
        }
        scheduleNextSync();
        stopSelf();
    }

    /**
     * Takes the earliest of the next daily sync and each needing client's wanted time. Example: a
     * daily sync at 03:00 tomorrow and one client wanting a sync in ten minutes give the
     * ten-minute time. Clients with needToSync false never move the result.
     */
    private static long getNextSyncTime() {
        Collection<SyncClientItem> syncClients = WhaleSynchronizer.getSyncClients();
        long nextSync = getNextDailySyncTime();
        for (SyncClientItem syncClient : syncClients) {
            if (syncClient.needToSync()) {
                nextSync = Math.min(syncClient.getNextWantedSyncTime(), nextSync);
            }
        }
        Logg.d("WhaleSyncService: getNextSyncTime: " +
                DateFormat.format("yyyy-MM-dd HH:mm", nextSync));
        return nextSync;
    }

    /**
     * When the reading from getTimeInMs is past the 03:00 offset, the date moves one day ahead;
     * then the time is cleared and the offset is added. Example: a reading of 14:00 gives 03:00
     * tomorrow, and a reading of 02:00 gives 03:00 today.
     */
    private static long getNextDailySyncTime() {
        HandiDate dailySync = new HandiDate();
        if (dailySync.getTimeInMs() > DAILY_SYNC_TIME_OF_DAY) {
            dailySync.addDays(1);
        }
        dailySync.clearTime();
        return dailySync.getDateTimeInMs() + DAILY_SYNC_TIME_OF_DAY;
    }

    /**
     * Returned from onBind, so a caller in the same process can reach the service instance
     * directly.
     */
    public class SyncBinder extends Binder {
        public WhaleSyncService getService() {
            return WhaleSyncService.this;
        }
    }

    /**
     * Only start events are posted to the handler; onNext, onError and onComplete call the
     * listener on whatever thread the client calls them from.
     */
    private void updateOnStartOnUiThread(WhaleSyncClientInfo client) {
        mHandler.post(new SyncStartedRunnable(this, client));
    }

    private void notifyOnSyncStarted(WhaleSyncClientInfo client) {
        if (mListener != null) {
            mListener.onSyncStarted(client);
        }
    }

    @Override
    public void onStart(WhaleSyncClientInfo client) {
        updateOnStartOnUiThread(client);
    }

    @Override
    public void onNext(WhaleSyncClientInfo client, Object s) {
        if (mListener != null) {
            mListener.onSyncClientProgressUpdate(client);
        }
    }

    /**
     * An authorization error wipes the stored credentials and user data and stops the service;
     * onDestroy then disposes the rest of the chain, so later clients do not run.
     */
    @Override
    public void onError(WhaleSyncClientInfo client, Throwable e) {
        if(mListener != null) {
            mListener.onSyncFailed(client, e);
        }
        if (ErrorsHandler.isAuthorizationError(e)) {
            WhaleUserData.clearCredentialsAndUserData();
            stopSelf();
        }
    }

    @Override
    public void onComplete(WhaleSyncClientInfo client) {
        if (mListener != null) {
            mListener.onSyncStopped(client);
        }
    }

    /**
     * Holds the service weakly, so a posted message does not keep a destroyed service alive; if
     * the service was collected, the event is dropped.
     */
    private static class SyncStartedRunnable implements Runnable {
        private WeakReference<WhaleSyncService> mWeakReference;

        private WhaleSyncClientInfo mClient;

        public SyncStartedRunnable(WhaleSyncService service, WhaleSyncClientInfo client) {
            mWeakReference = new WeakReference<>(service);
            mClient = client;
        }

        @Override
        public void run() {
            if (mWeakReference != null
                    && mWeakReference.get() != null) {
                mWeakReference.get().notifyOnSyncStarted(mClient);
            }
        }
    }

    /**
     * Receives sync events for the one listener bound to the service; the list overload gets the
     * results of every client when the whole sync ends.
     */
    public interface SyncListener {
        abstract void onSyncStarted(WhaleSyncClientInfo client);

        abstract void onSyncClientProgressUpdate(WhaleSyncClientInfo client);

        abstract void onSyncFailed(WhaleSyncClientInfo client, Throwable e);

        abstract void onSyncStopped(WhaleSyncClientInfo client);

        @SuppressWarnings("unused")
        abstract void onSyncStopped(List<WhaleSyncClientInfo> clientList);
    }
}
