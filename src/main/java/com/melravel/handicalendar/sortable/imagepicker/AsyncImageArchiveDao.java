/*
 * Wraps ImageArchiveDao.getAll in an RxJava Single that reads the archive on the IO scheduler and
 * delivers the list on the Android main thread.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class AsyncImageArchiveDao {

    public static Single<List<LocalSortable>> getAll() {
        return Single.fromCallable(getAllCallable())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private static Callable<List<LocalSortable>> getAllCallable() {
        // The lambda defers the DAO read until subscription, so each subscriber triggers a fresh
        // read.
        return () -> ImageArchiveDao.getAll();
    }

}
