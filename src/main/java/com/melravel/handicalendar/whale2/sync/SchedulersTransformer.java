/*
 * Runs an Observable's subscription work on the io scheduler and delivers its items to subscribers
 * on the Android main thread, for use with compose.
 */
package com.melravel.handicalendar.whale2.sync;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulersTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // Items, errors and completion reach downstream on the main thread, so subscribers may
        // update views.
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
