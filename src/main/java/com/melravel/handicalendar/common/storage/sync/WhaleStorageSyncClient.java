/*
 * Synchronizes stored files with a remote service in two phases, a download phase and then an
 * upload phase. The download phase reads the local current revision, fetches file records from the
 * server in pages of 200 starting there, and hands each record to WhaleFileJob. The upload phase
 * saves the server's latest revision to settings and asks the server about unsynced local files by
 * their SHA-1 hex. It then uploads the matched files one at a time, posts their records and writes
 * the server's responses to the local database. The upload pass repeats while the database still
 * reports unsynced files.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.storage.LocalStorageFile;
import com.melravel.handicalendar.whale2.data.files.FileResponse;
import com.melravel.handicalendar.whale2.data.files.Revision;
import com.melravel.handicalendar.whale2.data.files.ServerFile;
import com.melravel.handicalendar.whale2.data.files.StorageFile;
import com.melravel.handicalendar.whale2.requests.GetLatestFileSystemRevisionRequest;
import com.melravel.handicalendar.whale2.requests.GetStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.PostFilesExistsRequest;
import com.melravel.handicalendar.whale2.requests.PostStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.UploadFileRequest;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;
import com.melravel.handicalendar.whale2.sync.SyncClientItem;
import com.melravel.handicalendar.whale2.sync.WhaleResultTransformer;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class WhaleStorageSyncClient extends SyncClientItem {
    public static final String STORAGE_COLLECTION_KEY = "storage";
    /**
     * The request objects below are filled by the inject call in the constructor and stay null
     * until it returns.
     */
    @Inject
    GetStorageFilesRequest mGetStorageFilesRequest;
    @Inject
    PostStorageFilesRequest mPostStorageFilesRequest;
    @Inject
    GetLatestFileSystemRevisionRequest mGetLatestFileSystemRevisionRequest;
    @Inject
    PostFilesExistsRequest mPostFilesExistsRequest;
    @Inject
    UploadFileRequest mUploadFileRequest;

    public WhaleStorageSyncClient(String collectionKey) {
        super(collectionKey);
        // Injection has to run before the next line, which reads mPostFilesExistsRequest; swapping
        // the two lines would dereference a null field.
        RootProject.getWhaleComponent().inject(this);
        setErrorsHandler(mPostFilesExistsRequest.getErrorsHandler());
    }

    @Override
    public Observable<WhaleSyncStatus.WhaleSyncClientInfo> getSyncObservable() {
        // concat subscribes to the upload phase only after the download phase completes.
        return Observable.concat(getAndSaveFromServerConverted(), getUnsyncedFilesConverted())
                .compose(new SchedulersTransformer<WhaleSyncStatus.WhaleSyncClientInfo>());
    }

    private Observable<WhaleSyncStatus.WhaleSyncClientInfo> getAndSaveFromServerConverted() {
        // The revision stored in the local database seeds the first page request, and the
        // transformer turns the per-page Boolean lists into sync status items.
        return getCurrentRevision()
                .flatMapObservable(this::getAndSaveFromServer)
                .compose(WhaleResultTransformer.createDownloadTransformer(this));
    }

    private Observable<List<Boolean>> getAndSaveFromServer(final Long revision) {
        Logg.d("WhaleStorageSyncClient: Getting StorageFiles from server revision: " + revision);
        Map<String, String> arguments = new HashMap<>();
        arguments.put("revision", String.valueOf(revision));
        // Page size 200 has to match the full-page test in getDataFromServer(List), which treats a
        // page of 200 or more records as a sign that more pages follow.
        arguments.put("amount", String.valueOf(200));
        return getAndSaveFromServer(arguments);
    }

    private Observable<List<Boolean>> getAndSaveFromServer(final Map<String, String> args) {
        return getDataFromServer(args)
                .compose(logSaveDataFromServer())
                .flatMap(this::saveFileItemsAndDownloadAndSaveServerFiles, 5);
    }

    private Observable<List<Boolean>> saveFileItemsAndDownloadAndSaveServerFiles(List<StorageFile> storageFiles) {
        return Observable.fromIterable(storageFiles)
                .concatMap(this::saveFileItemAndDownloadAndSaveServerFile, 10)
                .toList()
                .toObservable()
                .compose(logSavingStorageFilesAndDownloadingFiles());
    }

    private Observable<Boolean> saveFileItemAndDownloadAndSaveServerFile(StorageFile storageFile) {
        Logg.d("WhaleStorageSyncClient: Saving StorageFile and downloading Files from server: " + storageFile.toString());
        return new WhaleFileJob(storageFile)
                .checkAndStoreFile()
                .toObservable();
    }

    private Observable<List<StorageFile>> getDataFromServer(Map<String, String> args) {
        // Each raw page goes through the paging overload, which may append further page requests
        // after it.
        return mGetStorageFilesRequest.getObservable(args)
                .concatMap(this::getDataFromServer);
    }

    // A full page means there may be more; fetch the next page from the last revision.
    private Observable<List<StorageFile>> getDataFromServer(List<StorageFile> storageFiles) {
        if (storageFiles != null && storageFiles.size() >= 200) {
            // Example: a 200-item page whose last record has revision 5120 leads to a request with
            // revision=5120 and amount=200, while a 150-item page ends the chain.
            long revision = storageFiles.get(storageFiles.size() - 1).getRevision();
            Map<String, String> arguments = new HashMap<>();
            arguments.put("revision", String.valueOf(revision));
            arguments.put("amount", String.valueOf(200));

            // concatWith keeps pages in server order and subscribes to the next request only after
            // this page has been emitted.
            return Observable.just(storageFiles).concatWith(getDataFromServer(arguments));
        }
        return Observable.just(storageFiles);
    }

    private Observable<WhaleSyncStatus.WhaleSyncClientInfo> getUnsyncedFilesConverted() {
        // A Completable emits no items, so after conversion to Observable<Void> only completion or
        // an error reaches the upload transformer.
        final WhaleResultTransformer<Void> transformer = WhaleResultTransformer.createUploadTransformer(this);
        return getUnsyncedFiles()
                .<Void>toObservable()
                .compose(transformer);
    }

    private Completable getUnsyncedFiles() {
        final Observable<Revision> getLatestRevision = mGetLatestFileSystemRevisionRequest.getObservable("");
        final Observable<List<LocalStorageFile>> getUnsyncedFiles = AsyncStorageDb.getUnsyncedFiles();

        // zip pairs the unsynced list with the server's answer for that list, and each branch
        // subscribes to getUnsyncedFiles separately. The whole zip is subscribed once below and
        // again inside UploadFileItemsToServer.
        final Observable<List<StorageFile>> getFilteredFiles = Observable.zip(
                getUnsyncedFiles,
                getUnsyncedFiles
                        .flatMap((Function<List<LocalStorageFile>, ObservableSource<List<ServerFile>>>) this::getFilesExistingOnServer)
                        .compose(logFilesExistingOnServer()),
                this::getFilteredFiles);

        // Order of steps: store the server's latest revision, upload each matched file one at a
        // time, collect the upload responses, post the records of the matched files that are
        // suitable for sync, write the returned FileResponses to the database, then check for more
        // unsynced files.
        return getLatestRevision
                .compose(logGetLatestRevision())
                .flatMapCompletable(this::saveRevisionFromServer)
                .andThen(getFilteredFiles)
                .flatMapIterable(l -> l)
                .concatMap(this::uploadFileToServer)
                .toList()
                .toObservable()
                .concatMap(new UploadFileItemsToServer(getFilteredFiles))
                .concatMapCompletable(this::updateServerRevision)
                .andThen(getMoreUnsyncedFiles());
    }

    private Observable<List<ServerFile>> getFilesExistingOnServer(List<LocalStorageFile> localStorageFiles) {
        List<String> sha1Hexes = new ArrayList<>();
        for (LocalStorageFile localStorageFile : localStorageFiles) {
            // A hash is sent unless the file is both deleted and never synced. A deleted file that
            // was synced is still checked, while a deleted file that was never synced is skipped.
            if (!localStorageFile.isDeleted() || localStorageFile.hasSyncedWithWhale()) {
                sha1Hexes.add(localStorageFile.getSha1Hex());
            }
        }
        return mPostFilesExistsRequest.getObservable(sha1Hexes);
    }

    private List<StorageFile> getFilteredFiles(List<LocalStorageFile> all, List<ServerFile> filesExist) {
        List<StorageFile> filteredFiles = new ArrayList<>();
        // Keeps each local file whose hash equals the hash of a returned server file, adding it
        // once per matching server entry. Files with no match are dropped and are not uploaded in
        // this pass.
        for (StorageFile storageFile : all) {
            for (ServerFile fileExist : filesExist) {
                Logg.d("WhaleStorageSyncClient:  getFilteredFiles: " + fileExist.toString());
                if (storageFile.getSha1Hex().equals(fileExist.getSha1Hex())) {
                    filteredFiles.add(storageFile);
                }
            }
        }
        return filteredFiles;
    }

    private Single<Long> getCurrentRevision() {
        return AsyncStorageDb.getCurrentRevision();
    }

    private Completable getMoreUnsyncedFiles() {
        // Re-reads the database after a pass, so files still flagged as unsynced trigger another
        // full pass.
        return AsyncStorageDb.getUnsyncedFiles()
                .flatMapCompletable(this::getMoreUnsyncedFiles);
    }

    private Completable getMoreUnsyncedFiles(List<LocalStorageFile> localStorageFiles) {
        // An empty list ends the recursion. Otherwise getUnsyncedFiles runs again from the
        // revision fetch, and passes repeat until the database returns an empty list.
        if (localStorageFiles.size() == 0) {
            return Completable.complete();
        }

        return Completable.complete()
                .concatWith(getUnsyncedFiles());
    }

    private Completable saveRevisionFromServer(Revision latestFileRevision) {
        Logg.d("WhaleStorageSyncClient: latest version: " + latestFileRevision.getRevision());
        // The revision is written when this method is called, as soon as the revision is emitted,
        // before the returned Completable is subscribed.
        ConfigSettings.WHALE_LATEST_FILE_SYSTEM_REVISION.set(latestFileRevision.getRevision());
        return Completable.complete();
    }

    private Observable<Response<ResponseBody>> uploadFileToServer(StorageFile storageFile) {
        Map<String, String> map = new HashMap<>();
        // The request gets the absolute local path under "file", plus the hash and content type;
        // the relative path is used only in the log line.
        map.put("file", storageFile.getPathItem().getAbsolutePath());
        map.put("sha1", storageFile.getSha1Hex());
        map.put("content_type", storageFile.getContentType());
        Logg.d("WhaleStorageSyncClient: uploadFilesToServer: " + storageFile.getPathItem().getRelativePath());
        return mUploadFileRequest.getObservable(map)
                .compose(logUploadFilesToServer());
    }

    private Completable updateServerRevision(List<FileResponse> fileResponses) {
        Logg.d("WhaleStorageSyncClient: Updating revision from server: ");
        // The database is updated from the posted file responses, and getMoreUnsyncedFiles runs
        // only after this completes.
        return AsyncStorageDb.updateFromServer(fileResponses);
    }

    /**
     * Ignores the upload responses it receives. Instead it re-subscribes to the matched-file list,
     * keeps the files suitable for sync and posts their records in one request.
     */
    private class UploadFileItemsToServer implements Function<List<Response<ResponseBody>>, ObservableSource<List<FileResponse>>> {
        private final Observable<List<StorageFile>> mUnsyncedFiles;

        public UploadFileItemsToServer(Observable<List<StorageFile>> unsyncedFiles) {
            mUnsyncedFiles = unsyncedFiles;
        }

        @Override
        public ObservableSource<List<FileResponse>> apply(List<Response<ResponseBody>> responses) throws Exception {
            // getUnsyncedFiles here resolves to this inner class's method, not to the outer
            // Completable method of the same name.
            return getUnsyncedFiles().flatMap(this::postStorageFiles);
        }

        private Observable<List<FileResponse>> postStorageFiles(List<StorageFile> storageFiles) {
            return mPostStorageFilesRequest
                    .getObservable(storageFiles)
                    .compose(logPostStorageFiles());
        }

        Observable<List<StorageFile>> getUnsyncedFiles() {
            return mUnsyncedFiles.flatMap(this::getSuitableForSyncFiles);
        }

        private Observable<List<StorageFile>> getSuitableForSyncFiles(List<StorageFile> syncList) {
            List<StorageFile> unsyncedList = new ArrayList<>();
            for (StorageFile storageFile : syncList) {
                if (isSuitableForSync(storageFile)) {
                    unsyncedList.add(storageFile);
                }
            }
            Logg.d("WhaleStorageSyncClient: Unsynced StorageFiles: " + unsyncedList.toString());
            return Observable.just(unsyncedList);
        }

        private boolean isSuitableForSync(StorageFile storageFile) {
            // Returns false only for a deleted LocalStorageFile that has not synced, and a
            // StorageFile of any other type is always suitable. Example: deleted, local and
            // unsynced gives false, while deleted, local and synced gives true.
            return !storageFile.isDeleted() || !(storageFile instanceof LocalStorageFile) || ((LocalStorageFile) storageFile).hasSyncedWithWhale();
        }

        private ObservableTransformer<List<FileResponse>, List<FileResponse>> logPostStorageFiles() {
            return upstream -> upstream
                    .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error uploading file info:: "))
                    .doOnNext(t -> Logg.d("WhaleStorageSyncClient: Uploading StorageFiles to server. " + t))
                    .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Uploading StorageFiles to server completed."));
        }
    }

    /**
     * Like the other log transformers, this passes every item and error through unchanged. Errors
     * go to logError, and items and completion go to Logg.d.
     */
    private ObservableTransformer<List<Boolean>, List<Boolean>> logSavingStorageFilesAndDownloadingFiles() {
        return upstream -> upstream
                .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error when saving StorageFiles and downloading Files from server"))
                .doOnNext(t -> Logg.d("WhaleStorageSyncClient: Saving StorageFiles and downloading Files from server."))
                .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Saving StorageFiles and downloading Files from server completed."));
    }

    private ObservableTransformer<List<StorageFile>, List<StorageFile>> logSaveDataFromServer() {
        return upstream -> upstream
                .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error when getting StorageFiles from server"))
                .doOnNext(t -> Logg.d("WhaleStorageSyncClient: Getting StorageFiles from server. " + t.toString()))
                .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Getting StorageFiles from server completed."));
    }

    private ObservableTransformer<List<ServerFile>, List<ServerFile>> logFilesExistingOnServer() {
        return upstream -> upstream
                .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error when checking if file exists on server"))
                .doOnNext(t -> Logg.d("WhaleStorageSyncClient: Checking if file exists on server: " + t.toString()))
                .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Checking if file exists on server completed."));
    }

    private ObservableTransformer<Revision, Revision> logGetLatestRevision() {
        return upstream -> upstream
                .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error when getting latest version from server"))
                .doOnNext(t -> Logg.d("WhaleStorageSyncClient: Getting latest version from server: " + t.toString()))
                .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Getting latest version from server completed."));
    }

    private ObservableTransformer<Response<ResponseBody>, Response<ResponseBody>> logUploadFilesToServer() {
        return upstream -> upstream
                .doOnError(e -> logError(e, "WhaleStorageSyncClient: Error when uploading File to server"))
                .doOnNext(response -> {
                    // Only status 200 is logged as a success. Other codes are logged but still
                    // emitted as normal items, so a failed upload does not stop the chain.
                    if(response.code() == 200) {
                        Logg.d("WhaleStorageSyncClient: Upload File to server successful");
                    } else {
                        Logg.d("WhaleStorageSyncClient: Error when uploading file to server: " + response);
                    }
                })
                .doOnComplete(() -> Logg.d("WhaleStorageSyncClient: Uploading File to server completed."));
    }
}
