/*
 * Wraps blocking WhaleServerDao calls as RxJava sources that run only when subscribed, and again
 * for each subscription. Three of the wrappers run their work on the IO scheduler and deliver
 * results on the Android main thread. updateServerRevision attaches no scheduler, so its work runs
 * on whichever thread subscribes.
 */
package com.melravel.handicalendar.calendarbase.dao;

import com.melravel.handicalendar.calendarbase.sync.WhaleActivityItem;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class AsyncWhaleServerDao {

    private static Callable<List<WhaleActivityItem>> getUnsyncedActivitiesCallable() {
        return WhaleServerDao::getUnsyncedActivities;
    }

    /**
     * Each subscription runs the unsynced-activities query again.
     */
    public static Observable<List<WhaleActivityItem>> getUnsyncedActivities() {
        return Observable.fromCallable(getUnsyncedActivitiesCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Callable<Object> getAddOrUpdateActivityItemFromServerCallable(WhaleActivityItem act) {
        return () -> {
            WhaleServerDao.addOrUpdateActivityItemFromServer(act);
            // Completable.fromCallable ignores the returned value, so null only completes the
            // callable.
            return null;
        };
    }

    public static Completable addOrUpdateActivityItemFromServer(WhaleActivityItem act) {
        return Completable.fromCallable(getAddOrUpdateActivityItemFromServerCallable(act))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Callable<Long> getCurrentRevisionCallable() {
        return WhaleServerDao::getCurrentRevision;
    }

    public static Observable<Long> getCurrentRevision() {
        // Emits the current revision value once per subscription.
        return Observable.fromCallable(getCurrentRevisionCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Completable updateServerRevision(UpdateResponse updateResponse) {
        // The revision list is read immediately, but the write waits until someone subscribes.
        List list = updateResponse.getDataRevisionUpdates();
        return Completable.fromAction(() -> WhaleServerDao.updateServerRevision(list));
    }

}
