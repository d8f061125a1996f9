/*
 * Wraps synchronous SortableItemDb and SortableItemDao calls in RxJava sources. The database work
 * runs only when something subscribes, on whatever scheduler the subscriber chooses. Each callable
 * captures its arguments when the source is built, but does its work again on every subscription.
 */
package com.melravel.handicalendar.sortable.localsortable.db;

import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.dao.SortableItemDao;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

public class AsyncSortableItemDb {

    public static Observable<Long> getCurrentRevision() {
        return Observable.fromCallable(getCurrentRevisionCallable());
    }

    public static Completable updateRevision(UpdateResponse updateResponse) {
        // Completable.fromCallable ignores the returned value, so the callable can return null
        // once the revisions are written.
        return Completable.fromCallable(getUpdateServerRevisionCallable(updateResponse));
    }

    public static Observable<List<SortableItem>> getUnsyncedItems() {
        return Observable.fromCallable(getUnsyncedItemsCallable());
    }

    public static Observable<Boolean> saveAll(List<SortableItem> sortableItems) {
        // Goes through SortableItemDao.saveAll, so no sort orders are assigned and no sync is
        // started.
        return Observable.fromCallable(getSaveAllCallable(sortableItems));
    }

    private static Callable<Boolean> getSaveAllCallable(final List<SortableItem> sortableItems) {
        return () -> SortableItemDao.saveAll(sortableItems);
    }

    private static Callable<List<SortableItem>> getUnsyncedItemsCallable() {
        return () -> SortableItemDb.getUnsyncedItems();
    }

    private static Callable<Object> getUpdateServerRevisionCallable(final UpdateResponse updateResponse) {
        return () -> {
            SortableItemDb.updateRevision(updateResponse.getDataRevisionUpdates());
            return null;
        };
    }

    private static Callable<Long> getCurrentRevisionCallable() {
        return () -> SortableItemDb.getCurrentRevision();
    }
}
