/*
 * Adapts a sync observable into a stream that reports progress to a listener and emits a single
 * WhaleSyncClientInfo at the end. The factories bind one direction's info, read from the client at
 * creation, and use the client itself as the listener. apply reports the start at once. flatMap
 * then swallows each item while reporting it, reports an error and passes it on, or reports
 * completion and emits the stored info. The stored info is not changed here; each report carries a
 * derived copy marked ongoing, failed or completed.
 */
package com.melravel.handicalendar.whale2.sync;

import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class WhaleResultTransformer<T> implements ObservableTransformer<T, WhaleSyncClientInfo> {
    private WhaleSyncClientInfo mInfo;
    private WeakReference<TransformListener> mWeakListener;

    /**
     * The info is read once here, so later changes to the client's upload state do not reach this
     * transformer.
     */
    public static <U> WhaleResultTransformer<U> createUploadTransformer(WhaleSyncClient client) {
        return new WhaleResultTransformer<U>()
                .setInfo(client.getUploadSyncClientInfo())
                .setListener(client);
    }

    public static <U> WhaleResultTransformer<U> createDownloadTransformer(WhaleSyncClient client) {
        return new WhaleResultTransformer<U>()
                .setInfo(client.getDownloadSyncClientInfo())
                .setListener(client);
    }

    @SuppressWarnings("UnusedReturnValue")
    public WhaleResultTransformer<T> setInfo(WhaleSyncClientInfo info) {
        mInfo = info;
        return this;
    }


    @SuppressWarnings("UnusedReturnValue")
    public WhaleResultTransformer<T> setListener(TransformListener listener) {
        // Kept as a weak reference; a null listener yields a reference whose get returns null, so
        // no events are sent.
        mWeakListener = new WeakReference<>(listener);
        return this;
    }

    @Override
    public ObservableSource apply(Observable observable) {
        // Called when compose runs, so onStart fires at assembly, before anything subscribes.
        TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onStart(WhaleSyncClientInfo.syncOngoing(mInfo));
        }

        // Each upstream item becomes an empty source, so downstream sees only the completion value
        // or the error.
        return observable.flatMap(convertOnNextToWhaleSyncClientInfo(),
                convertOnErrorToWhaleSyncClientInfo(),
                convertOnCompleteToWhaleSyncClientInfo());
    }

    private Function<T, ObservableSource<WhaleSyncClientInfo>> convertOnNextToWhaleSyncClientInfo() {
        return new Function<T, ObservableSource<WhaleSyncClientInfo>>() {
            @Override
            public ObservableSource<WhaleSyncClientInfo> apply(T t) {
                TransformListener whaleTransformListener = getWhaleTransformListener();
                if (whaleTransformListener != null) {
                    whaleTransformListener.onNext(WhaleSyncClientInfo.syncOngoing(mInfo), t);
                }
                return Observable.empty();
            }
        };
    }

    private Function<Throwable, ObservableSource<WhaleSyncClientInfo>> convertOnErrorToWhaleSyncClientInfo() {
        return new Function<Throwable, ObservableSource<WhaleSyncClientInfo>>() {
            @Override
            public ObservableSource<WhaleSyncClientInfo> apply(Throwable t) {
                TransformListener whaleTransformListener = getWhaleTransformListener();
                if (whaleTransformListener != null) {
                    whaleTransformListener.onError(WhaleSyncClientInfo.syncFailed(mInfo, t), t);
                }
                // Passing the error on keeps the failure visible downstream after the listener has
                // been told.
                return Observable.error(t);
            }
        };
    }

    private Callable<ObservableSource<WhaleSyncClientInfo>> convertOnCompleteToWhaleSyncClientInfo() {
        return new Callable<ObservableSource<WhaleSyncClientInfo>>() {
            @Override
            public ObservableSource<WhaleSyncClientInfo> call() {
                TransformListener whaleTransformListener = getWhaleTransformListener();
                if (whaleTransformListener != null) {
                    whaleTransformListener.onComplete(WhaleSyncClientInfo.syncCompleted(mInfo));
                }
                // Emits the info as it was at creation, not the completed copy given to the
                // listener.
                return Observable.just(mInfo);
            }
        };
    }

    private TransformListener getWhaleTransformListener() {
        WeakReference<TransformListener> weakListener = mWeakListener;
        if (weakListener != null) {
            return weakListener.get();
        }
        return null;
    }

    /**
     * Callbacks a transformer sends during one sync; a client implements them to track its own
     * state.
     */
    public interface TransformListener<U, T> {
        void onStart(WhaleSyncClientInfo info);
        void onNext(WhaleSyncClientInfo info, T t);
        void onError(WhaleSyncClientInfo info, Throwable error);
        void onComplete(WhaleSyncClientInfo info);
    }
}
