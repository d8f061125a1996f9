/*
 * Keeps the status of each sync direction of each client and stores the set as a JSON list in the
 * WHALE_SYNC_INFORMATION setting. Live status is read from the registered clients; save writes it
 * with Jackson and parseInfo reads it back, falling back to an empty list. The static methods of
 * WhaleSyncClientInfo move one entry between idle, started, ongoing, completed and failed by
 * changing it in place and returning the same object.
 */
package com.melravel.handicalendar.whale2.sync;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class WhaleSyncStatus {

    /**
     * False until a saved list parses to at least one entry; a stored value that fails to parse
     * also counts as never synced.
     */
    public static boolean hasSyncedAtLeastOnce() {
        return !parseInfo().isEmpty();
    }

    /**
     * Two entries per client, upload first and then download; the order of clients follows the
     * registry's HashMap iteration.
     */
    public static List<WhaleSyncClientInfo> getSyncResultsFromClients() {
        List<WhaleSyncClientInfo> syncResults = new ArrayList<>();
        for (SyncClientItem client : WhaleSynchronizer.getSyncClients()) {
            syncResults.add(client.getUploadSyncClientInfo());
            syncResults.add(client.getDownloadSyncClientInfo());
        }
        return syncResults;
    }

    public static List<WhaleSyncClientInfo> getSyncResultsFromSettings() {
        return parseInfo();
    }

    /**
     * Resets every registered client in memory and overwrites the stored JSON.
     */
    public static void clearSyncStatusAndSave() {
        WhaleSynchronizer.resetClients();
        ConfigSettings.WHALE_SYNC_INFORMATION.set("");
    }

    public static void save() {
        saveSyncInfo(getSyncResultsFromClients());
    }

    /**
     * Jackson writes the public fields of each entry; a write failure is passed to
     * Logg.logAndCrasch with the list's text instead of being thrown.
     */
    private static void saveSyncInfo(List<WhaleSyncClientInfo> infos) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String json = mapper.writeValueAsString(infos);
            ConfigSettings.WHALE_SYNC_INFORMATION.set(json);
        } catch (JsonProcessingException e) {
            Logg.logAndCrasch("Error while converting list (" +
                    infos +
                    ") into JSON", e);
        }
    }

    /**
     * Any exception while reading, not only a JSON error, leaves the empty list created above as
     * the result.
     */
    private static List<WhaleSyncClientInfo> parseInfo() {
        String json = ConfigSettings.WHALE_SYNC_INFORMATION.get();
        List<WhaleSyncClientInfo> results = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, WhaleSyncClientInfo.class);
        try {
            results = mapper.readValue(json, type);
        } catch (Exception e) {
            Logg.exception(e, "WhaleSyncStatus: Exception while parsing WhaleSyncInfo from \"" +
                    json +
                    "\". Reverting to empty WhaleSyncInfo.");
        }
        return results;
    }

    /**
     * Status of one direction, upload or download as isDownload says, of one collection; its
     * public fields are what Jackson stores.
     */
    public static class WhaleSyncClientInfo {

        public String collectionId;

        public long lastSuccessfulSyncDate;

        public long lastSyncAttemptDate;

        public int failedAttempts;

        public boolean isDownload;

        public boolean isNeedToSync;

        public boolean isOngoingSync;

        public boolean lastSyncSuccessful;

        /**
         * Jackson uses this constructor when reading; all other code creates entries through
         * syncIdleUp or syncIdleDown.
         */
        private WhaleSyncClientInfo() {

        }

        public static WhaleSyncClientInfo syncIdleUp(String collectionId) {
            WhaleSyncClientInfo i = new WhaleSyncClientInfo();
            i.collectionId = collectionId;
            i.isDownload = false;
            return syncIdle(i);
        }

        public static WhaleSyncClientInfo syncIdleDown(String collectionId) {
            WhaleSyncClientInfo i = new WhaleSyncClientInfo();
            i.collectionId = collectionId;
            i.isDownload = true;
            return syncIdle(i);
        }

        /**
         * Clears both flags and the failure count; the dates and lastSyncSuccessful keep their
         * defaults of 0 and false.
         */
        private static  WhaleSyncClientInfo syncIdle(WhaleSyncClientInfo i) {
            i.isNeedToSync = false;
            i.isOngoingSync = false;
            i.failedAttempts = 0;
            return i;
        }

        /**
         * Counts failures toward MAX_SYNC_ATTEMPTS: an internal server error adds 2, and any other
         * error sets the count to 6. Example from 0: server errors leave 2 and then 4, both still
         * needing sync, and the third reaches 6, which stops retrying and marks the last sync
         * failed. A single other error stops retrying at once. Below the limit, lastSyncSuccessful
         * keeps its earlier value.
         */
        public static WhaleSyncClientInfo syncFailed(WhaleSyncClientInfo i, Throwable error) {
            if (ErrorsHandler.isInternalServerError(error)) {
                i.failedAttempts++;
            } else {
                i.failedAttempts = MAX_SYNC_ATTEMPTS;
            }
            i.failedAttempts++;
            i.isNeedToSync = true;
            i.isOngoingSync = false;
            if (i.failedAttempts >= MAX_SYNC_ATTEMPTS) {
                i.isNeedToSync = false;
                i.lastSyncSuccessful = false;
            }
            return i;
        }

        /**
         * Stamps both dates with the current time and clears the failure count.
         */
        public static WhaleSyncClientInfo syncCompleted(WhaleSyncClientInfo i) {
            i.isNeedToSync = false;
            i.isOngoingSync = false;

            i.lastSuccessfulSyncDate = System.currentTimeMillis();
            i.lastSyncAttemptDate = System.currentTimeMillis();
            i.failedAttempts = 0;
            i.lastSyncSuccessful = true;
            return i;
        }

        /**
         * Marks the entry as wanting a sync but not yet running. It resets failedAttempts to 0, so
         * a count built up by syncFailed starts over at each call.
         */
        public static WhaleSyncClientInfo syncStarted(WhaleSyncClientInfo i) {
            i.isNeedToSync = true;
            i.isOngoingSync = false;
            i.lastSyncAttemptDate = System.currentTimeMillis();
            i.failedAttempts = 0;
            return i;
        }

        /**
         * Changes only the two flags; counters and dates stay as they were.
         */
        public static WhaleSyncClientInfo syncOngoing(WhaleSyncClientInfo i) {
            i.isNeedToSync = true;
            i.isOngoingSync = true;
            return i;
        }

        public final static int MAX_SYNC_ATTEMPTS = 5;

        @Override
        public String toString() {
            return "WhaleSyncClientInfo{" +
                    "collectionId='" + collectionId + '\'' +
                    ", lastSuccessfulSyncDate=" + lastSuccessfulSyncDate +
                    ", lastSyncAttemptDate=" + lastSyncAttemptDate +
                    ", failedAttempts=" + failedAttempts +
                    ", isDownload=" + isDownload +
                    ", isNeedToSync=" + isNeedToSync +
                    ", isOngoingSync=" + isOngoingSync +
                    ", lastSyncSuccessful=" + lastSyncSuccessful +
                    '}';
        }
    }
}
