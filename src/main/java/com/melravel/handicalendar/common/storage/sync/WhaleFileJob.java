/*
 * Brings one server file's local copy in line with the server: it clears conflicting records, then
 * deletes, moves, copies or downloads the file and records the server data. checkAndStoreFile is
 * the entry point. It builds a LocalFileHelper and runs a check step on an IO thread. When no
 * correct local copy exists, that step is followed by a download that falls back from id to hash
 * and writes through a SHA-1-verified temporary file. Jobs compare by server revision so they can
 * be ordered.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.path.CbFile;
import com.melravel.handicalendar.whale2.data.files.StorageFile;
import com.melravel.handicalendar.whale2.requests.DownloadFileBySha1Request;
import com.melravel.handicalendar.whale2.requests.DownloadFileRequest;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Response;

public class WhaleFileJob implements Comparable<WhaleFileJob> {

    /**
     * Both request fields are filled by the inject call in the constructor, so they are set once
     * construction returns.
     */
    @Inject
    DownloadFileRequest mDownloadFileRequest;
    @Inject
    DownloadFileBySha1Request mDownloadFileBySha1Request;
    private StorageFile mServerStorageFile;

    public WhaleFileJob(StorageFile storageFile) {
        mServerStorageFile = storageFile;
        RootProject.getWhaleComponent().inject(this);
    }

    /**
     * Orders by revision ascending using the difference of the two revisions: revisions 7 and 4
     * give 3, so the job at revision 7 sorts after the one at 4.
     */
    @Override
    public int compareTo(WhaleFileJob another) {
        return (int) (mServerStorageFile.getRevision() - another.mServerStorageFile.getRevision());
    }

    /**
     * The helper, with its blocking lookups, is built on the calling thread as soon as this method
     * is called; deleteConflicts and everything after it run only when the result is subscribed.
     */
    public Completable checkAndStoreFile() {
        return AsyncStorageDb.deleteConflicts(mServerStorageFile).andThen(checkFileAndSaveCompletable(new LocalFileHelper(mServerStorageFile)));
    }

    private Completable checkFileAndSaveCompletable(final LocalFileHelper localFileHelper) {
        final Completable doOnThread = checkFileCompletable(localFileHelper);

        // The download decision uses the helper's state at assembly time: download only when the
        // server file is not deleted, the record at its path has another hash or there is none,
        // and no local file already has the right hash.
        if (!localFileHelper.isServerFileDeleted() && localFileHelper.isLocalFileIncorrect() && !localFileHelper.doesCorrectFileExistOnDevice()) {
            return doOnThread.andThen(downloadAndSaveServerFile(localFileHelper));
        } else {
            return doOnThread;
        }
    }

    /**
     * The check touches files, so it runs on an IO thread; completion is delivered on the Android
     * main thread.
     */
    private Completable checkFileCompletable(final LocalFileHelper localFileHelper) {
        return Completable.fromCallable(getCheckFileCallable(localFileHelper)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static Callable<Object> getCheckFileCallable(final LocalFileHelper localFileHelper) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Deletion takes priority; when the file at the path is already correct, or no
                // file with the right hash exists, nothing happens here and any download follows
                // later in the chain.
                if (localFileHelper.isServerFileDeleted()) {
                    localFileHelper.deleteLocalFilesIfTheyExists();
                } else if (localFileHelper.isLocalFileIncorrect() && localFileHelper.doesCorrectFileExistOnDevice()) {
                    localFileHelper.moveOrCopyCorrectLocalFile();
                }
                return null;
            }
        };
    }

    private Completable downloadAndSaveServerFile(LocalFileHelper localFileHelper) {
        final String id = mServerStorageFile.getId();
        final String expectedSHA1 = mServerStorageFile.getSha1Hex();
        return mDownloadFileRequest.getObservable(id)
                .map(new Function<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> apply(final Response<ResponseBody> response) throws Exception {
                        // A non-successful reply becomes an error after its error body is closed,
                        // so it takes the same fallback path as a network failure.
                        if (!response.isSuccessful()) {
                            IOUtils.closeQuietly(response.errorBody());
                            throw new IOException("Download of file \"" + id + "\" failed with status " + response.code());
                        }
                        return response;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Response<ResponseBody>>>() {
                    @Override
                    public ObservableSource<? extends Response<ResponseBody>> apply(final Throwable throwable) throws Exception {
                        return mDownloadFileBySha1Request.getObservable(expectedSHA1);
                    }
                })
                .flatMapCompletable(new SaveToDiskCompletable(localFileHelper));
    }

    private class SaveToDiskCompletable implements Function<Response<ResponseBody>, CompletableSource> {
        private LocalFileHelper mHelper;

        public SaveToDiskCompletable(LocalFileHelper localFileHelper) {
            mHelper = localFileHelper;
        }

        @Override
        public CompletableSource apply(final Response<ResponseBody> response) throws Exception {
            return getSaveToDiskCompletable(response, mHelper);
        }

        /**
         * Writes go to a sibling temp file that is moved onto the real path only after its hash
         * matches; for path a/b.txt the temp file is a/b.txt.tmp_download.
         */
        private Completable getSaveToDiskCompletable(final Response<ResponseBody> response, final LocalFileHelper localFileHelper) {
            return Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(CompletableEmitter emitter) throws Exception {
                    try {
                        final String path = mServerStorageFile.getPathItem().getRelativePath();
                        final CbFile temp = new CbFile(path + ".tmp_download");
                        temp.mkDirsToParent();
                        final InputStream in = response.body().byteStream();
                        BufferedOutputStream out = null;
                        try {
                            out = new BufferedOutputStream(temp.getOutputStream());
                            IOUtils.copyLarge(in, out);
                        } finally {
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(out);
                        }
                        // On a mismatch the temp file is removed and an IOException goes to the
                        // emitter, so the database store chained after this step does not run.
                        if (temp.getSHA1().equals(mServerStorageFile.getSha1Hex())) {
                            temp.moveTo(path);
                        } else {
                            temp.delete();
                            throw new IOException("Faulty sha1 check on downloaded file \"" + path + "\"");
                        }
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            })
                                     .andThen(localFileHelper.storeServerDataInDb())
                                     .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
