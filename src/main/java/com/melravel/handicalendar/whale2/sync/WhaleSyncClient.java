/*
 * Contract for one syncable collection: it tracks upload and download state, works out when to
 * retry, and exposes its sync work as an observable, and as a TransformListener it receives its
 * own transformers' progress.
 */
package com.melravel.handicalendar.whale2.sync;

import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import io.reactivex.Observable;

public interface WhaleSyncClient extends WhaleResultTransformer.TransformListener {
    boolean needToSync();
    void setSyncIsNeeded();
    long getNextWantedSyncTime();
    void resetClient();

    WhaleSyncClientInfo getUploadSyncClientInfo();
    WhaleSyncClientInfo getDownloadSyncClientInfo();

    void setWhaleTransformListener(WhaleResultTransformer.TransformListener listener);
    Observable<WhaleSyncClientInfo> getSyncObservable();
}
