/*
 * Synchronizes calendar activities with the server in two phases: it reads the stored current
 * revision, downloads every activity changed since then page by page, saving each page locally
 * before asking for the next, and only after that uploads the locally unsynced activities. Each
 * upload response has its server revision stored first; if the response reports failed updates,
 * the client downloads again from the lowest failed revision, then re-reads the unsynced
 * activities and keeps posting while any remain. Both phases pass through WhaleResultTransformer
 * so the caller receives WhaleSyncClientInfo, download results strictly before upload results. The
 * two request objects are injected in the constructor and used throughout.
 */
package com.melravel.handicalendar.calendarbase.sync;

import com.melravel.handicalendar.calendarbase.dao.AsyncWhaleServerDao;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;
import com.melravel.handicalendar.whale2.requests.GetActivitiesRequest;
import com.melravel.handicalendar.whale2.requests.PostActivitiesRequest;
import com.melravel.handicalendar.whale2.sync.SyncClientItem;
import com.melravel.handicalendar.whale2.sync.WhaleResultTransformer;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class WhaleCalendarSyncClient extends SyncClientItem {

    /**
     * Filled by the component during construction; both must be set before any sync observable is
     * built.
     */
    @Inject
    PostActivitiesRequest mPostActivitiesRequest;
    @Inject
    GetActivitiesRequest mGetActivitiesRequest;

    public WhaleCalendarSyncClient(String name) {
        super(name);
        // Injection has to come before the next line, which reads mGetActivitiesRequest and would
        // otherwise find it null.
        RootProject.getWhaleComponent().inject(this);
        setErrorsHandler(mGetActivitiesRequest.getErrorsHandler());
    }

    /**
     * One full download-then-upload pass runs for each revision that getCurrentRevision emits.
     */
    @Override
    public Observable<WhaleSyncClientInfo> getSyncObservable() {
        return getCurrentRevision()
                .flatMap(new SyncActivitiesFromVersion());
    }

    private Observable<List<WhaleActivityItem>> getUnsyncedActivities() {
        return AsyncWhaleServerDao.getUnsyncedActivities();
    }

    private Observable<Long> getCurrentRevision() {
        return AsyncWhaleServerDao.getCurrentRevision();
    }

    /**
     * concatWith subscribes to the upload only after the download completes, so an error while
     * downloading ends the sync before anything is posted.
     */
    private class SyncActivitiesFromVersion implements Function<Long, ObservableSource<WhaleSyncClientInfo>> {
        @Override
        public ObservableSource<WhaleSyncClientInfo> apply(Long fromRevision) {
            return getAndSaveActivitiesFromServerConverted(fromRevision)
                    .concatWith(uploadUnsyncedActivitiesConverted());
        }
    }

    /**
     * Completable.concat runs the saves one after another in list order, each starting when the
     * previous completes; an empty list completes at once.
     */
    private Completable saveActivities(List<WhaleActivityItem> syncedChanges) {
        List<Completable> saveToDbCompletables = new ArrayList<>();
        for (WhaleActivityItem fromData : syncedChanges) {
            Completable saveToDbCompletable = AsyncWhaleServerDao.addOrUpdateActivityItemFromServer(fromData);
            saveToDbCompletables.add(saveToDbCompletable);
        }
        return Completable.concat(saveToDbCompletables)
                .compose(logSaveActivities());
    }

    private Observable<WhaleSyncClientInfo> getAndSaveActivitiesFromServerConverted(long fromRevision) {
        WhaleResultTransformer transformer = WhaleResultTransformer.createDownloadTransformer(this);
        return getAndSaveDataFromServer(fromRevision).compose(transformer);
    }

    /**
     * concatMap keeps pages in request order; each page is emitted only after it has been saved,
     * and a full page triggers a further request through GetAndSaveMoreActivities.
     */
    private Observable<List<WhaleActivityItem>> getAndSaveDataFromServer(long fromRevision) {
        return mGetActivitiesRequest.getObservable(fromRevision)
                .compose(logGetActivitiesRequest())
                .concatMap(new GetAndSaveMoreActivities());
    }

    private class GetAndSaveMoreActivities implements Function<List<WhaleActivityItem>, ObservableSource<List<WhaleActivityItem>>> {
        @Override
        public ObservableSource<List<WhaleActivityItem>> apply(List<WhaleActivityItem> syncedChanges) throws Exception {
            return saveActivities(syncedChanges)
                    .andThen(getNextObservable(syncedChanges));
        }

        // A full chunk of AMOUNT means the server may have more; fetch from the last received revision.
        private ObservableSource<List<WhaleActivityItem>> getNextObservable(List<WhaleActivityItem> syncedChanges) {
            if (syncedChanges == null || syncedChanges.size() < GetActivitiesRequest.AMOUNT) {
                return Observable.just(syncedChanges);
            }
            // The last item's revision is treated as the highest of the page and becomes the next
            // fromRevision, so the next request continues from there.
            final long maxVersion = syncedChanges.get(syncedChanges.size() - 1).getRevision();
            return Observable.just(syncedChanges).concatWith(getAndSaveDataFromServer(maxVersion));
        }
    }

    private Observable<WhaleSyncClientInfo> uploadUnsyncedActivitiesConverted() {
        WhaleResultTransformer transformer = WhaleResultTransformer.createUploadTransformer(this);
        return postUnsyncedActivities().compose(transformer);
    }

    /**
     * For each unsynced list read, one post is made; every response is then handled in order by
     * PostMoreUnsyncedActivitiesAndUpdateServerRevision.
     */
    private Observable<UpdateResponse> postUnsyncedActivities() {
        return getUnsyncedActivities()
                .flatMap(unsyncedEvents -> mPostActivitiesRequest.getObservable(unsyncedEvents)
                        .compose(logPostUnsyncedActivities())
                        .concatMap(new PostMoreUnsyncedActivitiesAndUpdateServerRevision()));
    }

    /**
     * Repeats posting until re-reading the local store finds no unsynced activities left.
     */
    private class  PostMoreUnsyncedActivitiesAndUpdateServerRevision implements Function<UpdateResponse, ObservableSource<UpdateResponse>> {
        @Override
        public ObservableSource<UpdateResponse> apply(UpdateResponse lastUpdateResponse) throws Exception {
            // Order matters: the response's server revision is stored first, then any failed
            // updates are resolved by downloading, and only then is the unsynced list re-read to
            // decide whether to post again.
            return updateServerRevision(lastUpdateResponse)
                    .andThen(getSyncedOrUpdateDbFromServerThenSync(lastUpdateResponse))
                    .concatMap(newUnsyncedActivities -> getMoreSyncItems(newUnsyncedActivities, lastUpdateResponse));
        }

        private ObservableSource<List<WhaleActivityItem>> getSyncedOrUpdateDbFromServerThenSync(UpdateResponse lastUpdateResponse) {
            // Failed updates trigger a download starting at the lowest failed revision, which
            // passes through the same save path as a normal download; the unsynced list is re-read
            // for each result that download emits.
            if (lastUpdateResponse.hasFailedUpdates()) {
                long minFailedRevision = lastUpdateResponse.getMinFailedRevision();
                return getAndSaveActivitiesFromServerConverted(minFailedRevision)
                        .compose(logGetAndSaveActivitiesFromServerConverted(lastUpdateResponse))
                        .flatMap(receiveResult -> getUnsyncedActivities());
            } else {
                return getUnsyncedActivities();
            }
        }

        private ObservableSource<UpdateResponse> getMoreSyncItems(List<WhaleActivityItem> newUnsyncedActivities, UpdateResponse lastUpdateResponse) {
            // An empty list ends the loop with this response; otherwise the response is emitted
            // and a new post round follows. For example, if response R1 leaves three activities
            // unsynced, R1 is emitted and those three are posted, giving R2.
            if (newUnsyncedActivities.size() == 0) {
                return Observable.just(lastUpdateResponse);
            }
            return Observable.just(lastUpdateResponse)
                    .concatWith(postUnsyncedActivities());
        }

        private Completable updateServerRevision(UpdateResponse lastUpdateResponse) {
            return AsyncWhaleServerDao.updateServerRevision(lastUpdateResponse);
        }

        /**
         * Adds logging only; the minimum failed revision is read from the same response that
         * triggered the download.
         */
        private ObservableTransformer<WhaleSyncClientInfo, WhaleSyncClientInfo> logGetAndSaveActivitiesFromServerConverted(UpdateResponse lastUpdateResponse) {
            return upstream -> upstream
                    .doOnError(throwable -> logError(throwable, "WhaleCalendarSyncClient.getAndSaveActivitiesFromServerConverted  Error: "))
                    .doOnNext(info -> Logg.d("WhaleCalendarSyncClient:  Response has failed updates. Min failed version: " + lastUpdateResponse.getMinFailedRevision()))
                    .doOnComplete(() -> Logg.d("WhaleCalendarSyncClient:  Response has failed updates completed. Min failed version: " + lastUpdateResponse.getMinFailedRevision()));
        }
    }

    private ObservableTransformer<UpdateResponse, UpdateResponse> logPostUnsyncedActivities() {
        return upstream -> upstream
                .doOnError(throwable -> logError(throwable, "WhaleCalendarSyncClient.postUnsyncedActivities  Error: "))
                .doOnNext(activities -> Logg.d("WhaleCalendarSyncClient: Activities send to server " + activities.toString()))
                .doOnComplete(() -> Logg.d("WhaleCalendarSyncClient: Activities send to server completed"));
    }

    /**
     * Completable.doOnEvent fires on the terminal event, success or error, so the "Saving..." line
     * is logged when saving ends, not when it starts.
     */
    private CompletableTransformer logSaveActivities() {
        return upstream -> upstream
                .doOnError(throwable -> logError(throwable, "WhaleCalendarSyncClient.saveActivities  Error: " + throwable.toString()))
                .doOnEvent(activities -> Logg.d("WhaleCalendarSyncClient: Saving Activities from server..."))
                .doOnComplete(() -> Logg.d("WhaleCalendarSyncClient: Saving Activities from server completed"));
    }

    /**
     * Logs each downloaded page in full through the list's toString, plus errors and completion;
     * the items pass through unchanged.
     */
    private ObservableTransformer<List<WhaleActivityItem>, List<WhaleActivityItem>> logGetActivitiesRequest() {
        return upstream -> upstream
                .doOnError(throwable -> logError(throwable, "WhaleCalendarSyncClient.getAndSaveDataFromServer  Error: "))
                .doOnNext(activities -> Logg.d("WhaleCalendarSyncClient: Getting Activities from server. " + activities.toString()))
                .doOnComplete(() -> Logg.d("WhaleCalendarSyncClient: Getting Activities from server completed."));
    }
}
