/*
 * Holds the sync clients in a static map keyed by id and marks them as needing a sync. It then
 * asks for the sync either through the alarm in WhaleSyncService or through WhaleSyncJobService.
 */
package com.melravel.handicalendar.whale2.sync;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WhaleSynchronizer {
    private static Map<String, SyncClientItem> mSyncClients = new HashMap<>();

    /**
     * Registering the same id again replaces the earlier client.
     */
    public static void registerWhaleSyncClient(SyncClientItem client, String id) {
        mSyncClients.put(id, client);
    }

    public static void resetClients() {
        for (SyncClientItem item : mSyncClients.values()) {
            item.resetClient();
        }
    }

    /**
     * An unknown id does nothing.
     */
    public static void sync(String id) {
        SyncClientItem client = mSyncClients.get(id);
        if (client != null) {
            client.setSyncIsNeeded();
            WhaleSyncService.scheduleNextSync();
        }
    }

    public static void syncAll() {
        for (SyncClientItem client : mSyncClients.values()) {
            client.setSyncIsNeeded();
        }
        WhaleSyncService.scheduleNextSync();
    }

    /**
     * Marks clients the same way as syncAll, but hands scheduling to WhaleSyncJobService instead
     * of the alarm.
     */
    public static void syncAllPush() {
        for (SyncClientItem client : mSyncClients.values()) {
            client.setSyncIsNeeded();
        }
        WhaleSyncJobService.schedule();
    }

    public static boolean containsClient(String id) {
        return mSyncClients.containsKey(id);
    }

    /**
     * A live view of the map's values, so later registrations show up in it; its order is not
     * defined.
     */
    public static Collection<SyncClientItem> getSyncClients() {
        return mSyncClients.values();
    }
}
