/*
 * Syncs sortable items between the local database and a remote service in two phases that run in
 * sequence. Starting from the stored revision, it downloads items in pages of 200, fills in each
 * item's name from its data, and saves each page. Only after the download completes does it upload
 * the local unsynced items, each stamped with the configured owner id. After each upload it stores
 * the returned revision, downloads again from the lowest failed revision if some updates failed,
 * and repeats while unsynced items remain. Every stage is wrapped in a transformer that logs
 * items, errors and completion.
 */
package com.melravel.handicalendar.sortable.localsortable.sync;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.db.AsyncSortableItemDb;
import com.melravel.handicalendar.sortable.localsortable.extract.SortableItemFieldExtracter;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;
import com.melravel.handicalendar.whale2.requests.GetSortableItemsRequest;
import com.melravel.handicalendar.whale2.requests.PostSortableItemsRequest;
import com.melravel.handicalendar.whale2.sync.SyncClientItem;
import com.melravel.handicalendar.whale2.sync.WhaleResultTransformer;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus.WhaleSyncClientInfo;
import com.fasterxml.jackson.core.JsonFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class WhaleSortableItemSyncClient extends SyncClientItem {
    public static final String DATA_ITEM_COLLECTION_KEY = "dataItem";

    /**
     * Set by injection in the constructor; the field is package-private so
     * WhaleSortableItemSyncClient_MembersInjector can assign it directly.
     */
    @Inject
    GetSortableItemsRequest mGetSortableItemsRequest;
    @Inject
    PostSortableItemsRequest mPostSortableItemsRequest;

    /**
     * Turns the stored revision into a whole sync run. concatWith subscribes to the upload only
     * after the download completes, so uploads start from the freshly saved server state.
     */
    private class SyncSortableItemsFromVersion implements Function<Long, ObservableSource<WhaleSyncClientInfo>> {
        @Override
        public ObservableSource<WhaleSyncClientInfo> apply(Long currentVersion) {
            return getAndSaveSortableItemsFromServerConverted(currentVersion).concatWith(uploadUnsyncedGenericDataConverted());
        }
    }

    private Observable<WhaleSyncClientInfo> uploadUnsyncedGenericDataConverted() {
        // Converts upload responses into WhaleSyncClientInfo for this client; the download path
        // uses the download variant instead.
        WhaleResultTransformer resultTransformer = WhaleResultTransformer.createUploadTransformer(this);
        return getUnsyncedGenericDataAndUploadToServer().compose(resultTransformer);
    }

    private Observable<UpdateResponse> getUnsyncedGenericDataAndUploadToServer() {
        // Reads unsynced items, logs them and posts them. No size check guards this first post, so
        // whatever list the database emits is sent; later rounds stop on an empty list.
        return getUnsyncedData()
                .compose(logGetUnsyncedData())
                .flatMap(new UploadDataToServer());
    }

    private Observable<WhaleSyncClientInfo> getAndSaveSortableItemsFromServerConverted(long currentVersion) {
        WhaleResultTransformer resultTransformer = WhaleResultTransformer.createDownloadTransformer(this);
        return getAndSaveDataFromServer(currentVersion)
                .compose(resultTransformer);
    }

    private Observable<List<SortableItem>> getAndSaveDataFromServer(long currentVersion) {
        // The first page request: revision is the starting point and amount caps the page at 200,
        // the same size getNextObservable uses to decide whether another page follows.
        Map<String, String> options = new HashMap<String, String>();
        options.put("revision", String.valueOf(currentVersion));
        options.put("amount", String.valueOf(200));
        return getAndSaveDataFromServer(options);
    }

    private Observable<List<SortableItem>> getAndSaveDataFromServer(Map<String, String> options) {
        // concatMap handles pages one at a time and in order, and each page is saved before the
        // request for the next page is built.
        return mGetSortableItemsRequest.getObservable(options)
                .compose(logGetSortableItemsRequest())
                .concatMap(new GetAndSaveMoreSortableItems());
    }
    private Observable<List<SortableItem>> getUnsyncedData() {
        // Sets the configured owner id on each item before upload; the same list is then emitted
        // once, unchanged otherwise.
        return AsyncSortableItemDb.getUnsyncedItems().flatMap(new Function<List<SortableItem>, ObservableSource<? extends List<SortableItem>>>() {
            @Override
            public ObservableSource<? extends List<SortableItem>> apply(List<SortableItem> sortableItems) throws Exception {
                for (SortableItem item : sortableItems) {
                    item.setOwner(ConfigSettings.WHALE_OWNER_ID.get());
                }
                return Observable.just(sortableItems);
            }
        });
    }

    private Observable<Boolean> saveDataFromServer(List<SortableItem> genericData) {
        // One JsonFactory is shared by every item in the page; the name extracted from each item's
        // type and data replaces whatever name the downloaded item carried.
        JsonFactory jsonFactory = new JsonFactory();
        for (SortableItem sortableItem : genericData) {
            sortableItem.setName(SortableItemFieldExtracter.extractNameFromDataString(sortableItem.getType(), sortableItem.getData(), jsonFactory));
        }
        return AsyncSortableItemDb.saveAll(genericData);
    }

    private Completable updateServerRevision(UpdateResponse updateResponse) {
        // Stores the revision data from an upload response locally; callers chain their next step
        // after it completes.
        return AsyncSortableItemDb.updateRevision(updateResponse);
    }

    @Override
    public Observable<WhaleSyncClientInfo> getSyncObservable() {
        // Entry point for a sync run: each revision read from the database drives
        // SyncSortableItemsFromVersion, and concatMap keeps the resulting runs in sequence.
        return AsyncSortableItemDb.getCurrentRevision().concatMap(new SyncSortableItemsFromVersion());
    }

    /**
     * Debug-logs every downloaded page with its full contents, along with errors and completion;
     * items pass through unchanged.
     */
    private ObservableTransformer<List<SortableItem>, List<SortableItem>> logGetSortableItemsRequest (){
        return new ObservableTransformer<List<SortableItem>, List<SortableItem>>() {
            @Override
            public ObservableSource<List<SortableItem>> apply(Observable<List<SortableItem>> upstream) {
                return upstream
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logError(throwable, "WhaleSortableItemSyncClient: Error when getting SortableItems from server: ");
                            }
                        })
                        .doOnNext(new Consumer<List<SortableItem>>() {
                            @Override
                            public void accept(List<SortableItem> actions) throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Getting SortableItems from server. "+actions.toString());
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Getting SortableItems from server completed.");
                            }
                        });
            }
        };
    }

    /**
     * The same pass-through logging, applied to the unsynced items read before an upload.
     */
    private ObservableTransformer<List<SortableItem>, List<SortableItem>> logGetUnsyncedData (){
        return new ObservableTransformer<List<SortableItem>, List<SortableItem>>() {
            @Override
            public ObservableSource<List<SortableItem>> apply(Observable<List<SortableItem>> upstream) {
                return upstream
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logError(throwable, "WhaleSortableItemSyncClient: Error when getting unsynced SortableItems: ");
                            }
                        })
                        .doOnNext(new Consumer<List<SortableItem>>() {
                            @Override
                            public void accept(List<SortableItem> actions) throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Getting unsynced SortableItems "+actions.toString());
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Getting unsynced SortableItems completed.");
                            }
                        });
            }
        };
    }

    /**
     * Saves one downloaded page, then emits it, followed by further pages whenever the page was
     * full.
     */
    private class GetAndSaveMoreSortableItems implements Function<List<SortableItem>, ObservableSource<List<SortableItem>>> {
        @Override
        public ObservableSource<List<SortableItem>> apply(final List<SortableItem> genericData) throws Exception {
            return saveDataFromServer(genericData)
                    .compose(logSaveDataFromServer())
                    .flatMap(new Function<Boolean, ObservableSource<List<SortableItem>>>() {
                        @Override
                        public ObservableSource<List<SortableItem>> apply(Boolean saved) throws Exception {
                            // Runs for each value the save emits; the page itself, not the save
                            // result, is passed downstream.
                            return getNextObservable(genericData);
                        }
                    });
        }

        private Observable<List<SortableItem>> getNextObservable(final List<SortableItem> allGenericData) {
            // A page of at least 200 items triggers another request that starts from the last
            // item's revision, so a page ending at revision 5400 asks next for revision 5400. A
            // smaller page, including an empty one, ends the paging.
            if (allGenericData != null && allGenericData.size() >= 200) {
                long nextVersion = allGenericData.get(allGenericData.size() - 1).getRevision();
                Map<String, String> options = new HashMap<String, String>();
                options.put("revision", String.valueOf(nextVersion));
                options.put("amount", String.valueOf(200));
                // The current page is emitted before the pages of the next request, so pages
                // arrive in download order while paging recurses through getAndSaveDataFromServer.
                return Observable.just(allGenericData).concatWith(getAndSaveDataFromServer(options));
            } else {
                return Observable.just(allGenericData);
            }
        }

        /**
         * Logs save results, save errors and completion for one page.
         */
        private ObservableTransformer<Boolean, Boolean> logSaveDataFromServer (){
            return new ObservableTransformer<Boolean, Boolean>() {
                @Override
                public ObservableSource<Boolean> apply(Observable<Boolean> upstream) {
                    return upstream
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    logError(throwable, "WhaleSortableItemSyncClient: Error when saving SortableItems: ");
                                }
                            })
                            .doOnNext(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean actions) throws Exception {
                                    Logg.d("WhaleSortableItemSyncClient: Saving SortableItems. "+actions);
                                }
                            })
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    Logg.d("WhaleSortableItemSyncClient: Saving SortableItems completed.");
                                }
                            });
                }
            };
        }
    }

    /**
     * Posts one batch of unsynced items; each response then goes through revision storage and the
     * follow-up rounds below.
     */
    private class UploadDataToServer implements Function<List<SortableItem>, ObservableSource<UpdateResponse>> {
        @Override
        public ObservableSource<UpdateResponse> apply(List<SortableItem> unsyncedData) throws Exception {
            return mPostSortableItemsRequest.getObservable(unsyncedData)
                    .compose(logUploadUnsyncedData())
                    .concatMap(new PostMoreUnsyncedGenericDataAndUpdateServerRevision());
        }

        /**
         * Logs each upload response, upload errors and completion.
         */
        private ObservableTransformer<UpdateResponse, UpdateResponse> logUploadUnsyncedData(){
            return new ObservableTransformer<UpdateResponse, UpdateResponse>() {
                @Override
                public ObservableSource<UpdateResponse> apply(Observable<UpdateResponse> upstream) {
                    return upstream
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logError(throwable, "WhaleSortableItemSyncClient: Error uploading unsynced data: ");
                            }
                        })
                        .doOnNext(new Consumer<UpdateResponse>() {
                            @Override
                            public void accept(UpdateResponse actions) throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Uploading unsynced data to server. "+actions.toString());
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                Logg.d("WhaleSortableItemSyncClient: Uploading unsynced data to server completed.");
                            }
                        });
                }
            };
       }


        /**
         * Handles one upload response: store its revision, download again if needed, then upload
         * again while unsynced items remain.
         */
        private class PostMoreUnsyncedGenericDataAndUpdateServerRevision implements Function<UpdateResponse, ObservableSource<UpdateResponse>> {
            @Override
            public ObservableSource<UpdateResponse> apply(final UpdateResponse updateResponse) throws Exception {
                // The conditional is evaluated when apply runs, but andThen subscribes to the
                // chosen chain only after the revision is stored. With failed updates, items are
                // downloaded again from the lowest failed revision, and getNextUnsyncedGenericData
                // runs once for each info that download emits.
                return updateServerRevision(updateResponse)
                        .compose(logUpdateServerRevision())
                        .andThen(updateResponse.hasFailedUpdates() ? getAndSaveSortableItemsFromServerConverted(updateResponse.getMinFailedRevision())
                                .compose(logGetAndSaveSortableItemsFromServerConverted(updateResponse))
                                .concatMap(new Function<WhaleSyncClientInfo, ObservableSource<UpdateResponse>>() {
                                    @Override
                                    public ObservableSource<UpdateResponse> apply(WhaleSyncClientInfo syncClientInfo) throws Exception {
                                        return getNextUnsyncedGenericData(updateResponse);
                                    }
                                })
                                : getNextUnsyncedGenericData(updateResponse));
            }

            /**
             * Reads the unsynced items again after every round, so the loop ends only when the
             * database reports none.
             */
            private ObservableSource<UpdateResponse> getNextUnsyncedGenericData(final UpdateResponse updateResponse) {
                return getUnsyncedData().flatMap(new Function<List<SortableItem>, ObservableSource<UpdateResponse>>() {
                    @Override
                    public Observable<UpdateResponse> apply(List<SortableItem> moreUnsyncedData) {
                        return getMoreUnsyncedGenericData(updateResponse, moreUnsyncedData);
                    }
                });
            }

            /**
             * doOnEvent fires on completion and on error alike, so the "Updating server revision"
             * line is logged after the update ends either way, alongside the completion or error
             * message.
             */
            private CompletableTransformer logUpdateServerRevision() {
                return new CompletableTransformer() {
                    @Override
                    public CompletableSource apply(Completable upstream) {
                        return upstream
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        logError(throwable, "WhaleSortableItemSyncClient: Error when updating server revision: ");
                                    }
                                })
                                .doOnEvent(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Logg.d("WhaleSortableItemSyncClient: Updating server revision ");
                                    }
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        Logg.d("WhaleSortableItemSyncClient: Updating server revision completed.");
                                    }
                                });
                    }
                };
            }
            /**
             * Logs the download triggered by failed updates, giving the lowest failed revision for
             * each emitted info and on completion.
             */
            private ObservableTransformer<WhaleSyncClientInfo,WhaleSyncClientInfo> logGetAndSaveSortableItemsFromServerConverted(final UpdateResponse updateResponse){
                return new ObservableTransformer<WhaleSyncClientInfo,WhaleSyncClientInfo>() {
                    @Override
                    public ObservableSource<WhaleSyncClientInfo> apply(Observable<WhaleSyncClientInfo> upstream) {
                        return upstream
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        logError(throwable, "WhaleSortableItemSyncClient: getAndSaveSortableItemsFromServerConverted: ");
                                    }
                                })
                                .doOnNext(new Consumer<WhaleSyncClientInfo>() {
                                    @Override
                                    public void accept(WhaleSyncClientInfo actions) throws Exception {
                                        Logg.d("WhaleSortableItemSyncClient: Response has failed updates. Min failed version: "+updateResponse.getMinFailedRevision());
                                    }
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        Logg.d("WhaleSortableItemSyncClient: Response has failed updates completed. Min failed version:"+updateResponse.getMinFailedRevision());
                                    }
                                });
                    }
                };
            }

            private Observable<UpdateResponse> getMoreUnsyncedGenericData(final UpdateResponse updateResponse, final List<SortableItem> moreUnsyncedData) {
                // The response is always emitted; if unsynced items remain, a full new upload
                // round follows it, so responses from every round flow on in order.
                return moreUnsyncedData.size() == 0 ? Observable.just(updateResponse)
                        : Observable.just(updateResponse).concatWith(getUnsyncedGenericDataAndUploadToServer());
            }

        }
    }

    /**
     * Injection must run before setErrorsHandler, because that call reads
     * mGetSortableItemsRequest; this client takes its error handler from the download request.
     */
    public WhaleSortableItemSyncClient(String serviceName) {
        super(serviceName);

        RootProject.getWhaleComponent().inject(this);

        setErrorsHandler(mGetSortableItemsRequest.getErrorsHandler());
    }
}
