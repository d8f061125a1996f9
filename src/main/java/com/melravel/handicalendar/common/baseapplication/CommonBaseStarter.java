/*
 * Runs at each process start: it registers the logging exception handler in every process, and
 * only in the main process registers two sync clients, one for data items and one for storage,
 * each under the same key it is given. RootProject runs it before any app-specific starters.
 */
package com.melravel.handicalendar.common.baseapplication;

import com.melravel.handicalendar.common.log.LogExceptionHandler;
import com.melravel.handicalendar.common.storage.sync.WhaleStorageSyncClient;
import com.melravel.handicalendar.sortable.localsortable.sync.WhaleSortableItemSyncClient;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

public class CommonBaseStarter implements ApplicationStarter {
    @Override
    public void onProcessStart(String processName, boolean isMainProcess) {

        LogExceptionHandler.registerExceptionHandler();
        if (isMainProcess) {
            WhaleSynchronizer.registerWhaleSyncClient(new WhaleSortableItemSyncClient("dataItem"), "dataItem");
            WhaleSynchronizer.registerWhaleSyncClient(new WhaleStorageSyncClient("storage"), "storage");
        }
    }
}
