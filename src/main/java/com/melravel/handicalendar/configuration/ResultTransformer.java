/*
 * Converts any stream into a Boolean stream that drops every item and emits a single true when the
 * upstream completes. An upstream error is passed on unchanged.
 */
package com.melravel.handicalendar.configuration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * Transformer used to have a common return point from chains back to some control method
 * used when emitted values are not interesting.
 */
public class ResultTransformer<T> implements ObservableTransformer<T, Boolean> {

    @Override
    public ObservableSource<Boolean> apply(final Observable<T> upstream) {
        // Each callback of the upstream is mapped to its own inner source. For example, an
        // upstream emitting a and b and then completing gives true, then completion.
        return upstream.flatMap(
                convertOnNext(),
                convertOnError(),
                convertOnComplete());
    }

    private Function<T, ObservableSource<Boolean>> convertOnNext() {
        return new Function<T, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final T result)
                    throws Exception {
                // Each item maps to an empty source, so no value reaches the downstream.
                return Observable.empty();
            }
        };
    }

    private Function<Throwable, ObservableSource<Boolean>> convertOnError() {
        return new Function<Throwable, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final Throwable e) {
                // The same throwable is re-emitted, so the subscriber's onError sees the original
                // cause.
                return Observable.error(e);
            }
        };
    }

    private Callable<ObservableSource<Boolean>> convertOnComplete() {
        return new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                // Emitted only when the upstream completes without an error.
                return Observable.just(true);
            }
        };
    }
}
