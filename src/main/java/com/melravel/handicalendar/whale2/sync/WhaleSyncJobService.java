/*
 * Runs the sync of all clients as an Android job that needs any network. schedule posts the job
 * unless a sync is already running or none is wanted. onStartJob sets the shared syncing flag,
 * runs the clients that need sync one after another, and broadcasts the start within the app's own
 * package. When the chain completes, or there is nothing to run, the status is saved, the flag
 * cleared and the job finished; onStopJob cancels the work and clears the flag instead.
 */
package com.melravel.handicalendar.whale2.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Controls the download and upload to Whale server for Whale
 */

public class WhaleSyncJobService extends JobService {
    /**
     * One fixed ID, so scheduling again replaces any pending sync job rather than adding a second
     * one.
     */
    private static final int SYNC_JOB_ID = 1;
    public static final String WHALE_SYNC_STARTED = "se.melravel.memoplanner.WHALE_SYNC_STARTED";

    /**
     * Created on the first subscription and cleared, not disposed, in onStopJob.
     */
    private CompositeDisposable mCompositeSubscription;
    /**
     * Kept so syncCompleted can finish the job that started this run.
     */
    private JobParameters mJobParams;

    static void schedule() {
        if (!WhaleUserData.isSyncing() && WhaleUserData.shouldSync()) {
            Context context = RootProject.getContext();
            ComponentName serviceName = new ComponentName(context, WhaleSyncJobService.class);
            // the job requires network access
            JobInfo.Builder builder = new JobInfo.Builder(SYNC_JOB_ID, serviceName).
                            setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // schedule the job
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A second start while the flag is set returns false, telling the system that no work is
        // running.
        if (!WhaleUserData.isSyncing()) {
            mJobParams = jobParameters;
            WhaleUserData.setIsSyncing(true);
            syncClients();

            Intent syncStarted = new Intent(WHALE_SYNC_STARTED);
            syncStarted.setPackage(RootProject.getContext().getPackageName());
            sendBroadcast(syncStarted);
            // Returning true keeps the job alive until jobFinished is called from syncCompleted.
            return true;
        }
        return false;
    }

    private void syncClients() {
        if (WhaleUserData.shouldSync()) {
            Logg.d("WhaleSyncJobService - syncClients");
            SyncSubscriber syncSubscriber = new SyncSubscriber();
            List<Observable<WhaleSyncClientInfo>> syncClients = getClientsObservable(WhaleSynchronizer.getSyncClients());
            // A single client is subscribed directly; several are concatenated so each starts only
            // after the previous one completes.
            if (syncClients.size() == 1) {
                syncClients.get(0).compose(new SchedulersTransformer<>()).subscribe(syncSubscriber);
            } else if (syncClients.size() > 1) {
                Observable.concat(syncClients).compose(new SchedulersTransformer<>())
                        .subscribe(syncSubscriber);
            } else {
                // No client needs sync, so the job finishes straight away.
                syncCompleted();
            }
        } else {
            syncCompleted();
        }
    }

    private List<Observable<WhaleSyncClientInfo>> getClientsObservable(Collection<SyncClientItem> collection) {
        List<Observable<WhaleSyncClientInfo>> observableList = new ArrayList<>();
        for (SyncClientItem client : collection) {
            if (client.needToSync()) {
                // A failing client ends quietly as empty, so the concatenation goes on to the next
                // client.
                observableList.add(client.getSyncObservable().onErrorResumeNext(Observable.empty()));
            }
        }
        return observableList;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
        WhaleUserData.setIsSyncing(false);
        // Returning true asks the system to reschedule the interrupted job.
        return true;
    }

    private void syncCompleted() {
        WhaleSyncStatus.save();
        WhaleUserData.setIsSyncing(false);
        // False tells the system not to retry this run.
        jobFinished(mJobParams, false);
    }

    private class SyncSubscriber implements Observer<WhaleSyncClientInfo> {
        @Override
        public void onSubscribe(Disposable d) {
            if (mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(d);
        }

        @Override
        public void onNext(WhaleSyncClientInfo whaleSyncClientInfo) {
        }

        @Override
        public void onError(Throwable thr) {
        }

        @Override
        public void onComplete() {
            // Reached only after every concatenated client has completed.
            Logg.d("WhaleSyncService: all clients completed");
            syncCompleted();
        }
    }
}
