/*
 * Imports default data from the working directory given at construction. Each file ending in
 * ".dataitem" is read as text, parsed into SortableItem objects, given fresh random ids and saved
 * to the item database. Next, the "handi" subdirectory is copied to the absolute path that
 * PathHandler resolves for that name. Last, the icon path of each image archive item or group
 * returned by AsyncImageArchiveDao.getAll() is registered with StorageFileUtil. importData chains
 * these steps in that order, and each step is a private callable wrapped into an Rx source that
 * runs on the io scheduler and is observed on the Android main thread.
 */
package com.melravel.handicalendar.configuration.defaultdata;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonMultipleParser;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.sortable.imagepicker.AsyncImageArchiveDao;
import com.melravel.handicalendar.sortable.imagepicker.ImageArchiveItem;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.db.AsyncSortableItemDb;
import com.melravel.handicalendar.util.AsyncFileUtil;
import com.melravel.handicalendar.util.AsyncZipUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

public class ImportDefaultData {

    /**
     * Compared case-insensitively with the names of subdirectories of the working directory, and
     * the matched directory name is also handed to PathHandler to build the copy target.
     */
    private static final String IMAGE_ARCHIVE_DIR = "handi";
    /**
     * Matched with a case-sensitive endsWith, so only files whose names end exactly in this suffix
     * are read as JSON.
     */
    public static final String DATA_ITEM_EXTENSION = ".dataitem";
    private SortableItemDefaultDataSerializer mSerializer;

    private File mWorkingDir;

    /**
     * workingDir should be an existing directory, because both the reading step and the copying
     * step iterate over its listFiles() result.
     */
    public ImportDefaultData(File workingDir) {
        mSerializer = new SortableItemDefaultDataSerializer();
        mWorkingDir = workingDir;
    }

    /**
     * Delegates straight to AsyncFileUtil and applies no schedulers, unlike the other public
     * methods.
     */
    public Completable copyAssetToDirectory(String originFileName, String intoDirectory) {
        return AsyncFileUtil.copyAssetToDirectory(originFileName, intoDirectory);
    }

    /**
     * The first stage emits one JSON string per data file, and each string is deserialized,
     * depersonalized and then saved. The image directory is copied only after every save has
     * completed, and the archive is read and tracked after that; by Rx rules an error in any stage
     * ends the whole Completable with that error.
     */
    public Completable importData() {
        return getJsonFromWorkingDir(mWorkingDir)
                .flatMap(new DeserializeIncomingData())
                .flatMapCompletable(new DepersonalizeAndSaveItems())
                .andThen(copyImageArchive())
                .andThen(AsyncImageArchiveDao.getAll()
                        .flatMapCompletable(new TrackImages()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands absolute paths to AsyncZipUtil and passes its Boolean result through unchanged.
     */
    public Single<Boolean> unzipDirectory(File zipFile, File intoDirectory) {
        return AsyncZipUtil.unzipDirectory(zipFile.getAbsolutePath(), intoDirectory.getAbsolutePath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each private Rx wrapper uses a matching get...Callable factory, and fromCallable defers the
     * work until subscription, so building the chain in importData does no work yet.
     */
    private Completable depersonalizeItems(List<SortableItem> sortables) {
        return Completable.fromCallable(getDepersonalizeItemsCallable(sortables))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<SortableItem>> getDeserializeIncomingData(final String json) {
        return Single.fromCallable(getDeserializedIncomingDataCallable(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flattens the single list into one emission per file so later stages handle files
     * independently. If no data files exist, this completes empty and importData goes straight to
     * copying images.
     */
    @SuppressWarnings("Convert2MethodRef")
    private Observable<String> getJsonFromWorkingDir(File workingDir) {
        return getJsonListFromWorkingDir(workingDir)
                .flatMapIterable(new Function<List<String>, Iterable<String>>() {
                    @Override
                    public Iterable<String> apply(List<String> strings) throws Exception {
                        return strings;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<String>> getJsonListFromWorkingDir(File workingDir) {
        return Observable.fromCallable(getListWithJsonCallable(workingDir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Completable copyImageArchive() {
        return Completable.fromCallable(getCopyImageArchiveCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Completable trackImages(List<LocalSortable> sortables) {
        return Completable.fromCallable(getTrackImagesCallable(sortables))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The returned null is discarded by Completable.fromCallable, so the Object type exists only
     * to satisfy Callable.
     */
    private Callable<Object> getDepersonalizeItemsCallable(final List<SortableItem> sortables) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                depersonalize(sortables);
                return null;
            }
        };
    }

    private Callable<List<SortableItem>> getDeserializedIncomingDataCallable(final String json) {
        return new Callable<List<SortableItem>>() {
            @Override
            public List<SortableItem> call() throws Exception {
                return deserializeIncomingData(json);
            }
        };
    }

    private Callable<List<String>> getListWithJsonCallable(final File workingDir) {
        return new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return getListWithJson(workingDir);
            }
        };
    }

    private Callable<Object> getCopyImageArchiveCallable() {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                copyFilesToImageArchive();
                return null;
            }
        };
    }

    private Callable<Object> getTrackImagesCallable(final List<LocalSortable> sortables) {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                trackImageFiles(sortables);
                return null;
            }
        };
    }

    // Gives every group and item a fresh id, keeping children linked to their group.
    private static void depersonalize(List<SortableItem> sortables) {
        // First pass: every item, groups included, is bucketed under its current groupId. A
        // HashMap accepts a null key, so all items without a groupId share one bucket.
        Map<String, List<SortableItem>> parentIdToChildrenMap = new HashMap<>();
        List<SortableItem> groups = new ArrayList<>();

        for (SortableItem sortable : sortables) {
            if (sortable.isGroup()) {
                groups.add(sortable);
            }

            if(!parentIdToChildrenMap.containsKey(sortable.getGroupId())) {
                parentIdToChildrenMap.put(sortable.getGroupId(), new ArrayList<SortableItem>());
            }

            parentIdToChildrenMap.get(sortable.getGroupId()).add(sortable);
        }

        // Second pass: the children are looked up by the group's old id before setId overwrites
        // it, which is why setId comes last. Example: group "g1" with children a and b gets a new
        // UUID U, then a.groupId = U, b.groupId = U and group.id = U. Nested groups also work
        // because the map is keyed by old ids from the first pass.
        for(SortableItem group : groups) {
            String newGroupId = UUID.randomUUID().toString();
            List<SortableItem> children = parentIdToChildrenMap.get(group.getId());
            if (children != null) {
                for (SortableItem child : children) {
                    child.setGroupId(newGroupId);
                }
            }
            group.setId(newGroupId);
        }

        // Third pass: each item sits in exactly one bucket, so each non-group gets exactly one new
        // UUID. Groups are skipped because the second pass already renamed them, and the stale
        // keys are used only for iteration.
        for(String key : parentIdToChildrenMap.keySet()) {
            for (SortableItem sortable : parentIdToChildrenMap.get(key)) {
                if(!sortable.isGroup()) {
                    sortable.setId(UUID.randomUUID().toString());
                }
            }
        }
    }

    /**
     * JacksonMultipleParser splits the text into several JSON values, and each one is converted by
     * the serializer in the order the parser's list gives.
     */
    private List<SortableItem> deserializeIncomingData(String json) {
        List<SortableItem> deserializedSortables = new ArrayList<>();
        List<JacksonHolder> jsonJacksonList = new JacksonMultipleParser(json).getList();
        for (JacksonHolder jsonItem : jsonJacksonList) {
            deserializedSortables.add(mSerializer.deserialize(jsonItem));
        }

        return deserializedSortables;
    }

    /**
     * File.listFiles guarantees no order, so the files, and therefore the saves, may be processed
     * in any order.
     */
    private List<String> getListWithJson(File workingDir) {
        List<String> jsonList = new ArrayList<>();
        for(File file : workingDir.listFiles()) {
            if(file.getName().endsWith(DATA_ITEM_EXTENSION)) {
                jsonList.add(readFileFromDir(file));
            }
        }

        return jsonList;
    }

    /**
     * On an IOException this logs through Logg.logAndCrasch and returns the initial null.
     */
    private static String readFileFromDir(File file) {
        String json = null;
        try {
            json = FileUtils.readFileToString(file, Charset.forName("utf-8"));
        } catch (IOException e) {
            Logg.logAndCrasch("ImportDefaultData: readFileFromDir failed", e);
        }

        return json;
    }

    /**
     * Only subdirectories matching IMAGE_ARCHIVE_DIR are copied. FileUtils.copyDirectory merges
     * into an existing target and overwrites files of the same name.
     */
    private void copyFilesToImageArchive() {
        for(File subDir : mWorkingDir.listFiles()) {
            if(subDir.isDirectory()) {
                if(subDir.getName().equalsIgnoreCase(IMAGE_ARCHIVE_DIR)) {
                    File copyDir = new File(PathHandler.relativeOrUriToAbsolute(subDir.getName()));
                    try {
                        FileUtils.copyDirectory(subDir, copyDir);
                    } catch (IOException e) {
                        Logg.logAndCrasch("ImportDefaultData: copyImageArchive failed", e);
                    }
                }
            }
        }
    }

    /**
     * Items that are neither ImageArchiveItem nor LocalSortableGroup are skipped. For the other
     * two, the relative icon path is passed to StorageFileUtil.trackFile.
     */
    private static void trackImageFiles(List<LocalSortable> sortables) {
        for(LocalSortable sortable : sortables) {
            String fileName = null;
            if(sortable instanceof ImageArchiveItem) {
                fileName = ((ImageArchiveItem) sortable).getRelativeIconPath();
                StorageFileUtil.trackFile(fileName);
            } else if(sortable instanceof LocalSortableGroup) {
                fileName = ((LocalSortableGroup) sortable).getRelativeIconPath();
                StorageFileUtil.trackFile(fileName);
            }
        }
    }

    /**
     * Adapts the single-list Single from getDeserializeIncomingData to the Observable form that
     * flatMap requires.
     */
    private class DeserializeIncomingData implements Function<String, ObservableSource<List<SortableItem>>> {

        @Override
        public ObservableSource<List<SortableItem>> apply(String json) throws Exception {
            return getDeserializeIncomingData(json).toObservable();
        }
    }

    /**
     * Depersonalizing finishes before saveAll starts, so the database receives the new ids.
     * ignoreElements drops saveAll's emissions and keeps only completion or error.
     */
    private class DepersonalizeAndSaveItems implements Function<List<SortableItem>, CompletableSource> {

        @Override
        public CompletableSource apply(List<SortableItem> sortables) throws Exception {
            return depersonalizeItems(sortables).andThen(AsyncSortableItemDb.saveAll(sortables)
                    .ignoreElements());
        }
    }

    private class TrackImages implements Function<List<LocalSortable>, CompletableSource> {
        @Override
        public CompletableSource apply(List<LocalSortable> sortables) throws Exception {
            return trackImages(sortables);
        }
    }
}
