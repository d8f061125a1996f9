/*
 * Exposes StorageDb's sync queries and writes as RxJava sources so callers can chain them into
 * reactive pipelines. Each public method passes a Callable from a private factory to fromCallable.
 * That defers the database call until subscription and runs it on whatever thread subscribes,
 * because no scheduler is set here. Exceptions thrown by StorageDb reach subscribers as onError
 * instead of propagating to the code that built the source.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.common.path.PathItem;
import com.melravel.handicalendar.common.storage.LocalStorageFile;
import com.melravel.handicalendar.common.storage.StorageDb;
import com.melravel.handicalendar.whale2.data.files.FileResponse;
import com.melravel.handicalendar.whale2.data.files.StorageFile;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

public class AsyncStorageDb {

    /**
     * Emits one list and completes; Observable.fromCallable treats a null result from StorageDb as
     * an error rather than an empty stream.
     */
    public static Observable<List<LocalStorageFile>> getUnsyncedFiles() {
        return Observable.fromCallable(getUnsyncedFilesCallable());
    }

    /**
     * Single.fromCallable requires a value, so a null revision from StorageDb surfaces as a
     * NullPointerException error.
     */
    public static Single<Long> getCurrentRevision() {
        return Single.fromCallable(getCurrentRevisionCallable());
    }

    /**
     * Completable.fromCallable discards the callable's return value, so the void StorageDb writes
     * are adapted by callables that return null.
     */
    public static Completable deleteConflicts(final StorageFile serverStorageFile) {
        return Completable.fromCallable(getDeleteConflictsCallable(serverStorageFile));
    }

    public static Completable insertFromServer(final StorageFile storageFile) {
        return Completable.fromCallable(getInsertFromServerCallable(storageFile));
    }

    public static Completable updateFromServer(final StorageFile storageFile) {
        return Completable.fromCallable(getUpdateFromServerCallable(storageFile));
    }

    /**
     * Overload taking a batch of server responses; it goes to StorageDb's list variant, not the
     * single-file one.
     */
    public static Completable updateFromServer(final List<FileResponse> responses) {
        return Completable.fromCallable(getUpdateFromServerCallable(responses));
    }

    /**
     * Maybe.fromCallable turns a null lookup result into an empty completion, which is how callers
     * learn that no local record matches; the same holds for the path and sha1 lookups below.
     */
    public static Maybe<LocalStorageFile> getFileById(final String id) {
        return Maybe.fromCallable(getFileByIdCallable(id));
    }

    public static Maybe<LocalStorageFile> getFileByPath(final PathItem pathWanted) {
        return Maybe.fromCallable(getgetFileByPathCallable(pathWanted));
    }

    public static Maybe<LocalStorageFile> getFileBySha1(final String sha1HexWanted) {
        return Maybe.fromCallable(getgetFileBySha1Callable(sha1HexWanted));
    }

    /**
     * Each private factory below only captures its arguments in an anonymous Callable; the
     * database is touched only when call() runs.
     */
    private static Callable<List<LocalStorageFile>> getUnsyncedFilesCallable() {
        return new Callable<List<LocalStorageFile>>() {
            @Override
            public List<LocalStorageFile> call() throws Exception {
                return StorageDb.getUnsyncedFiles();
            }
        };
    }

    private static Callable<Long> getCurrentRevisionCallable() {
        return new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return StorageDb.getCurrentRevision();
            }
        };
    }

    /**
     * Returns null only to satisfy the Callable type that Completable.fromCallable expects.
     */
    private static Callable<Object> getDeleteConflictsCallable(final StorageFile serverStorageFile) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                StorageDb.deleteConflicts(serverStorageFile);
                return null;
            }
        };
    }

    private static Callable<Object> getInsertFromServerCallable(final StorageFile storageFile) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                StorageDb.insertFromServer(storageFile);
                return null;
            }
        };
    }

    private static Callable<Object> getUpdateFromServerCallable(final List<FileResponse> responses) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                StorageDb.updateFromServer(responses);
                return null;
            }
        };
    }

    private static Callable<Object> getUpdateFromServerCallable(final StorageFile storageFile) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                StorageDb.updateFromServer(storageFile);
                return null;
            }
        };
    }

    private static Callable<LocalStorageFile> getFileByIdCallable(final String id) {
        return new Callable<LocalStorageFile>() {
            @Override
            public LocalStorageFile call() throws Exception {
                return StorageDb.getFileById(id);
            }
        };
    }

    private static Callable<LocalStorageFile> getgetFileByPathCallable(final PathItem pathWanted) {
        return new Callable<LocalStorageFile>() {
            @Override
            public LocalStorageFile call() throws Exception {
                return StorageDb.getFileByPath(pathWanted);
            }
        };
    }

    private static Callable<LocalStorageFile> getgetFileBySha1Callable(final String sha1HexWanted) {
        return new Callable<LocalStorageFile>() {
            @Override
            public LocalStorageFile call() throws Exception {
                return StorageDb.getFileBySha1(sha1HexWanted);
            }
        };
    }
}
