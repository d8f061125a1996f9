/*
 * Gathers, for one server file, the local records that match it by id, by path and by content
 * hash, and answers the sync decisions built on them. The constructor blocks until the three
 * lookups finish, so the query methods read fields that are already filled or left null.
 * WhaleFileJob reads isServerFileDeleted, isLocalFileIncorrect and doesCorrectFileExistOnDevice to
 * choose between deleteLocalFilesIfTheyExists, moveOrCopyCorrectLocalFile or a download followed
 * by storeServerDataInDb.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.common.storage.LocalStorageFile;
import com.melravel.handicalendar.whale2.data.files.StorageFile;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

public class LocalFileHelper {

    final private StorageFile mServerFile;
    /**
     * Each of these three stays null when its lookup finds no record.
     */
    private LocalStorageFile mLocalFileWithServerId;
    private LocalStorageFile mLocalFileWithServerSha1;
    private LocalStorageFile mLocalFileInServerPath;

    public LocalFileHelper(StorageFile file) {
        mServerFile = file;
        // concat subscribes the three lookups one after another, in this order, and they run to the
        // end on the calling thread before the fields are read. An empty
        // lookup just leaves its field unset.
        Maybe.concat(AsyncStorageDb.getFileById(mServerFile.getId()).doOnSuccess(new Consumer<LocalStorageFile>() {
            @Override
            public void accept(LocalStorageFile localFileWithServerId) throws Exception {
                mLocalFileWithServerId = localFileWithServerId;
            }
        }),
                getFileWithServerPath().doOnSuccess(new Consumer<LocalStorageFile>() {
                    @Override
                    public void accept(LocalStorageFile localFileInServerPath) throws Exception {
                        mLocalFileInServerPath = localFileInServerPath;
                    }
                }),
                getFileWithServerSha1().doOnSuccess(new Consumer<LocalStorageFile>() {
                    @Override
                    public void accept(LocalStorageFile localFileWithServerSha1) throws Exception {
                        mLocalFileWithServerSha1 = localFileWithServerSha1;
                    }
                })).blockingSubscribe();
    }

    public boolean isServerFileDeleted() {
        return mServerFile.isDeleted();
    }

    /**
     * Only the record found by server id is deleted, through its CbFile; with no such record this
     * does nothing.
     */
    public void deleteLocalFilesIfTheyExists() throws Exception {
        //TODO: Do we have to check for more files having the same id?
        if (mLocalFileWithServerId != null) {
            mLocalFileWithServerId.getCbFile().delete();
        }
    }

    /**
     * Also true when no record sits at the server path, because hasSameSha1AsServerFile returns
     * false for null.
     */
    public boolean isLocalFileIncorrect() {
        return !hasSameSha1AsServerFile(mLocalFileInServerPath);
    }

    public boolean doesCorrectFileExistOnDevice() {
        return mLocalFileWithServerSha1 != null;
    }

    /**
     * Precondition: doesCorrectFileExistOnDevice is true, since the copy branch uses
     * mLocalFileWithServerSha1. A record with the server id and a matching hash is moved to the
     * server path, being the same content under another path; otherwise the hash-matched file is
     * copied and left where it is.
     */
    public void moveOrCopyCorrectLocalFile()  throws Exception {
        final String serverPath = mServerFile.getPathItem().getRelativePath();
        if(hasSameSha1AsServerFile(mLocalFileWithServerId)) {
            mLocalFileWithServerId.getCbFile().moveTo(serverPath);
        }else {
            mLocalFileWithServerSha1.getCbFile().copyTo(serverPath);
        }
    }

    /**
     * Inserts when no local record carries the server id, otherwise updates it; the choice is made
     * now, but the write runs on subscription.
     */
    public Completable storeServerDataInDb() {
        if (mLocalFileWithServerId == null) {
            return AsyncStorageDb.insertFromServer(mServerFile);
        } else {
            return AsyncStorageDb.updateFromServer(mServerFile);
        }
    }

    private Maybe<LocalStorageFile> getFileWithServerPath() {
        return hasSamePathAsServerFile(mLocalFileWithServerId) ? Maybe.just(mLocalFileWithServerId) : AsyncStorageDb.getFileByPath(mServerFile.getPathItem());
    }

    private Maybe<LocalStorageFile> getFileWithServerSha1() {
        if (hasSameSha1AsServerFile(mLocalFileWithServerId)) {
            return Maybe.just(mLocalFileWithServerId);
        } else if (hasSameSha1AsServerFile(mLocalFileInServerPath)) {
            return Maybe.just(mLocalFileInServerPath);
        }
        return AsyncStorageDb.getFileBySha1(mServerFile.getSha1Hex());
    }

    /**
     * Deleted files on either side never match, and a null server hash never matches. Example:
     * equal hashes with neither side deleted give true; the same hashes with the local record
     * deleted give false.
     */
    public boolean hasSameSha1AsServerFile(StorageFile storageFile) {
        return storageFile != null && !mServerFile.isDeleted() && !storageFile.isDeleted() &&
                mServerFile.getSha1Hex() != null && mServerFile.getSha1Hex().equals(storageFile.getSha1Hex());
    }

    /**
     * Same null and deleted rules as hasSameSha1AsServerFile, comparing getLowerPath values
     * instead of hashes.
     */
    public boolean hasSamePathAsServerFile(StorageFile storageFile) {
        return storageFile != null && !mServerFile.isDeleted() && !storageFile.isDeleted() &&
                mServerFile.getLowerPath().equals(storageFile.getLowerPath());
    }
}
