/*
 * Keeps the upload and download sync state of one collection and passes progress events on to an
 * optional listener. The constructor fills both states from saved results and falls back to idle
 * ones when none match. After that, setSyncIsNeeded, resetClient and the four TransformListener
 * callbacks replace the states; the callbacks go through updateWhaleSyncClientInfo, which files
 * each info by its collection and direction. Callbacks come from transformers that hold this
 * client as their listener, and they are forwarded to the weakly held listener while it is still
 * reachable. Subclasses supply the sync observable and may set an errors handler for logError.
 */
package com.melravel.handicalendar.whale2.sync;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;

import java.lang.ref.WeakReference;

import retrofit2.HttpException;

public abstract class SyncClientItem implements WhaleSyncClient {
    private ErrorsHandler mErrorsHandler;
    /**
     * Scale in milliseconds for the backoff computed in getNextWantedSyncTime.
     */
    private static final long TIME_FOR_SYNC_ATTEMPTS = 500;
    private WhaleSyncClientInfo mUploadInfo;
    private WhaleSyncClientInfo mDownloadInfo;
    /**
     * Held weakly so this client does not keep the listener alive; once the listener is collected,
     * notifications are skipped.
     */
    private WeakReference<WhaleResultTransformer.TransformListener> mWeakListener;
    private String mCollectionId;

    public SyncClientItem(String collectionId) {
        mCollectionId = collectionId;
        // Only entries for this collection are kept; if several match in one direction, the last
        // one read wins.
        for (WhaleSyncClientInfo info : WhaleSyncStatus.getSyncResultsFromSettings()) {
            updateWhaleSyncClientInfo(info);
        }
        // No saved state for this collection was found, so this direction starts idle.
        if (mUploadInfo == null) {
            mUploadInfo = WhaleSyncClientInfo.syncIdleUp(mCollectionId);
        }
        if (mDownloadInfo == null) {
            mDownloadInfo = WhaleSyncClientInfo.syncIdleDown(mCollectionId);
        }
    }

    @Override
    public void setSyncIsNeeded() {
        // Both directions are marked started, and the listener is told of each one separately,
        // upload first.
        mUploadInfo = WhaleSyncClientInfo.syncStarted(mUploadInfo);
        mDownloadInfo = WhaleSyncClientInfo.syncStarted(mDownloadInfo);
        WhaleResultTransformer.TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onStart(mUploadInfo);
            whaleTransformListener.onStart(mDownloadInfo);
        }
    }

    @Override
    public boolean needToSync() {
        // A sync is wanted while either direction still asks for one.
        return mUploadInfo.isNeedToSync || mDownloadInfo.isNeedToSync;
    }

    @Override
    public long getNextWantedSyncTime() {
        // The larger of the two failure counts is raised to the fourth power and scaled: 0
        // failures gives 0 ms, meaning now; 2 gives 16 × 500 = 8000 ms; 3 gives 81 × 500 = 40500
        // ms.
        double backoffMillis = Math.pow(Math.max(mDownloadInfo.failedAttempts, mUploadInfo.failedAttempts), 4) * TIME_FOR_SYNC_ATTEMPTS;
        return System.currentTimeMillis() + Math.round(backoffMillis);
    }

    @Override
    public void resetClient() {
        // Replaces both states with idle ones for this collection without notifying the listener.
        mUploadInfo = WhaleSyncClientInfo.syncIdleUp(mCollectionId);
        mDownloadInfo = WhaleSyncClientInfo.syncIdleDown(mCollectionId);
    }

    @Override
    public WhaleSyncClientInfo getUploadSyncClientInfo() {
        return mUploadInfo;
    }

    @Override
    public WhaleSyncClientInfo getDownloadSyncClientInfo() {
        return mDownloadInfo;
    }

    @Override
    public void setWhaleTransformListener(WhaleResultTransformer.TransformListener listener) {
        // A null listener clears the reference instead of wrapping null.
        if (listener != null) {
            mWeakListener = new WeakReference<>(listener);
        } else {
            mWeakListener = null;
        }
    }

    @Override
    public void onStart(WhaleSyncClientInfo info) {
        // The state is stored before the listener is told, so a listener reading
        // getUploadSyncClientInfo or getDownloadSyncClientInfo sees the new value.
        updateWhaleSyncClientInfo(info);
        WhaleResultTransformer.TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onStart(info);
        }
    }

    @Override
    public void onNext(WhaleSyncClientInfo info, Object o) {
        updateWhaleSyncClientInfo(info);
        WhaleResultTransformer.TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onNext(info, o);
        }
    }

    @Override
    public void onError(WhaleSyncClientInfo info, Throwable throwable) {
        updateWhaleSyncClientInfo(info);
        WhaleResultTransformer.TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onError(info, throwable);
        }
    }

    @Override
    public void onComplete(WhaleSyncClientInfo info) {
        updateWhaleSyncClientInfo(info);
        WhaleResultTransformer.TransformListener whaleTransformListener = getWhaleTransformListener();
        if (whaleTransformListener != null) {
            whaleTransformListener.onComplete(info);
        }
    }

    private WhaleResultTransformer.TransformListener getWhaleTransformListener() {
        // Copied to a local so a concurrent setWhaleTransformListener cannot change it between the
        // null check and get.
        WeakReference<WhaleResultTransformer.TransformListener> weakListener = mWeakListener;
        if (weakListener != null) {
            return weakListener.get();
        }
        return null;
    }

    protected ErrorsHandler getErrorsHandler() {
        return mErrorsHandler;
    }

    protected void setErrorsHandler(ErrorsHandler errorsHandler) {
        mErrorsHandler = errorsHandler;
    }

    /**
     * For an HTTP error, the response is parsed by the errors handler and the parsed error is
     * logged. When parsing returns null, or for any other throwable, the throwable's own text is
     * logged instead, each time prefixed by source.
     */
    protected void logError(Throwable e, String source) {
        if (e instanceof HttpException) {
            BaseError error = getErrorsHandler().parseError(((HttpException) e).response());
            if (error != null) {
                Logg.d(source + error.toString());
            } else {
                Logg.d(source + e.toString());
            }
        } else {
            Logg.d(source + e.toString());
        }
    }

    private void updateWhaleSyncClientInfo(WhaleSyncClientInfo info) {
        // Infos for another collection are ignored; for this collection the isDownload flag picks
        // which slot is replaced.
        if (info.collectionId.equals(mCollectionId) && info.isDownload) {
            mDownloadInfo = info;
        } else if (info.collectionId.equals(mCollectionId)) {
            mUploadInfo = info;
        }
    }
}
