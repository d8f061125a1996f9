/*
 * Stores items in one SQLite table and reads them back as LocalSortable objects through a
 * caller-supplied factory. Reads build SQL by appending an optional type filter and an ORDER BY
 * clause derived from a SortRule, run it through rawQuery and map every row with createItem.
 * Writes bind each item's fields to one compiled statement and run the whole batch in a single
 * transaction. The connection is registered in the static initializer and fetched by name on each
 * call. depersonalizeDb first hard-deletes rows flagged deleted, then rewrites the remaining rows
 * in transactions of up to 200.
 */
package com.melravel.handicalendar.sortable.localsortable.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase.MelravelSQLStatement;
import com.melravel.handicalendar.common.helpers.CommonCursor;
import com.melravel.handicalendar.common.helpers.DatabaseConnectionManager;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.sortable.localsortable.CommonSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.dao.SortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.LocalSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortAlgorithm;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.melravel.handicalendar.whale2.data.genericdata.DataRevisionUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.DATA;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.DELETED;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.GROUP_ID;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.ID;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.IS_GROUP;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.LOCAL_DATE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.MODIFIED;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.MODIFIED_DATE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.NAME;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.REVISION;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.SORT_ORDER;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.TYPE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.VISIBLE;

public class SortableItemDb {

    static {
        // Runs when the class is first used, so the opener is registered before any getDb call
        // asks for the connection by name.
        DatabaseConnectionManager.registerConnectionOpener(new SortableItemDbHelper(), SortableItemDbHelper.DATABASE_NAME);
    }

    public static long getCurrentRevision() {
        // Yields 0 when the query returns no row.
        return getLongFromCursor(executeSqlStatement(SortableItemQueries.SQL_LAST_REVISION));
    }

    /**
     * Get all items that haven't been synced back to the server. This will be items which have been
     * modified.
     * 
     * @return List of modified items
     */
    public static List<SortableItem> getUnsyncedItems() {
        // Rows are always mapped with the shared SortableItemDao factory, whatever their stored
        // type; the cast to SortableItem is unchecked.
        return (List<SortableItem>) createList(SortableItemDao.getFactory(),
                SortableItemQueries.SQL_FETCH_UNSYNCED_ITEMS);
    }

    /**
     * Returns the time stamp for the last newly created or edited item.
     * 
     * @param type the type
     * @return The timestamp for the last sorted item or 0 if no items exists in DB.
     */
    public static long getTimestampForNewestItem(String type) {
        // The " %s" placeholder is filled with a type filter or with nothing. For example, type
        // "note" gives "... WHERE type = ?" bound to "note", while a null or empty type gives the
        // newest timestamp across all types.
        String query = SortableItemQueries.SQL_GET_LOCAL_TIMESTAMP_FOR_NEWEST_ITEM + " %s";
        if (!TextUtils.isEmpty(type)) {
            return getLongFromCursor(executeSqlStatement(
                    String.format(query, "WHERE type = ?"), type));
        } else {
            return getLongFromCursor(executeSqlStatement(String.format(query, "")));
        }
    }

    public static long getTimestampForSpecificItem(String id) {
        // Yields 0 when no row has this id.
        return getLongFromCursor(executeSqlStatement(SortableItemQueries.SQL_GET_TIMESTAMP, id));
    }

    /**
     * Provides the highest sort order value amongst the ILocalSortables in the database. If there
     * are no items in the database, it returns a start index.
     * 
     * @return The highest sort order or the start sort order if there are no items in the database.
     */
    public static String getHighestSortOrder(String type) {
        // Only the first returned row is used, and it is mapped with the SortableItemDao factory
        // regardless of the requested type.
        List<? extends LocalSortable> sortables = createList(SortableItemDao.getFactory(),
                SortableItemQueries.SQL_GET_ITEM_WITH_HIGHEST_SORTORDER, type);
        if (sortables.size() > 0) {
            return sortables.get(0).getSortOrder();
        }
        return SortAlgorithm.getStartSortOrder();
    }
    
    /**
     * Removes everything from database that can be tied to the user.
     */
    public static void depersonalizeDb() {
        // Deleting first means the reset pass that follows only walks rows that are still in the
        // table.
        hardDeleteOfDeletedItems();
        resetOwnerInfoForAllItems();
    }

    public static LocalSortable readItemFromDb(LocalSortableItemFactory itemFactory, String id) {
        List<? extends LocalSortable> sortables = createList(itemFactory,
                SortableItemQueries.SQL_GET_ITEM_FROM_DB, id);
        // null tells the caller that no row matched the id.
        if (sortables.size() == 0) {
            return null;
        } else {
            return sortables.get(0);
        }
    }

    public static List<LocalSortableGroup> readGroupsFromDb(LocalSortableItemFactory itemFactory,
            String type) {
        // createItem builds a group only for rows whose is_group flag is set; the unchecked cast
        // assumes every row this query returns is one.
        return (List<LocalSortableGroup>) createList(itemFactory, SortableItemQueries.SQL_GET_GROUPS, type);
    }
    
    public static Map<String, Integer> getCount() {
        // Maps column 0 to the count in column 1, row by row; an empty result gives an empty map,
        // and the cursor is closed before returning.
        Cursor cursor = getDb().rawQuery(SortableItemQueries.SQL_GET_TYPE_AND_COUNT, new String[]{});

        Map<String, Integer> countsPerType = new HashMap<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            countsPerType.put(cursor.getString(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();
        
        return countsPerType;
    }

    public static void updateRevision(List<DataRevisionUpdate> dataRevisionUpdates) {
        // Taken once, so every row in this batch gets the same local date.
        final long localDate = new HandiDate().getDateTimeInMs();
        BatchExecuter<DataRevisionUpdate> revisionUpdater = new BatchExecuter<DataRevisionUpdate>() {

            @Override
            protected void createRequest(MelravelSQLStatement statement, DataRevisionUpdate update) {
                // Binds the new revision, the local date and the id into parameters 1 to 3, which
                // must follow the placeholder order of the update query.
                statement.bindLong(1, update.getNewRevision());
                statement.bindLong(2, localDate);
                statement.bindString(3, update.getId());
                statement.execute();
            }
        };

        // An empty list skips the transaction entirely.
        if (dataRevisionUpdates.size() > 0) {
            revisionUpdater.executeBatchRequest(dataRevisionUpdates,
                    SortableItemQueries.SQL_UPDATE_DATA_ITEM_REVISION);
        }
    }

    public static <T extends LocalSortable> void saveAll(LocalSortableItemFactory factory, List<T> localSortables) {
        // Only items that report needsToBeSaved are written. prepareForSave runs on each of them
        // before any binding, and doAfterSave runs on each once the batch call returns.
        List<LocalSortable> itemsToSave = new ArrayList<>();
        for (LocalSortable localSortable : localSortables) {
            if (localSortable.needsToBeSaved()) {
                itemsToSave.add(localSortable);
                localSortable.prepareForSave();
            }
        }

        BatchExecuter<LocalSortable> saveAllHandler = new SaveAllBatchExecutor(factory);

        if (itemsToSave.size() > 0) {
            saveAllHandler.executeBatchRequest(itemsToSave, SortableItemQueries.SQL_INSERT_DATA_ITEM);
        }

        for (LocalSortable localSortable : itemsToSave) {
            localSortable.doAfterSave();
        }
    }

    public static List<LocalSortable> getItems(LocalSortableItemFactory factory, String type,
            long timestamp, SortRule sortRule) {
        // Arguments follow the SQL order: the timestamp fills the base query's placeholder, and
        // the type, when present, fills the "type = ?" appended after it.
        if (TextUtils.isEmpty(type)) {
            return (List<LocalSortable>) createList(factory,
                    getItemsFromTimestampQuery(type, sortRule),
                    String.valueOf(timestamp));
        } else {
            return (List<LocalSortable>) createList(factory,
                    getItemsFromTimestampQuery(type, sortRule), String.valueOf(timestamp), type);
        }
    }

    /**
     * Runs the same query as getItems, but groups the results by group id and then keys them by
     * item id.
     */
    public static Map<String, Map<String, LocalSortable>> getItemMap(
            LocalSortableItemFactory factory, String type, long timestamp, SortRule sortRule) {
        if (TextUtils.isEmpty(type)) {
            return createMap(factory,
                    getItemsFromTimestampQuery(type, sortRule),
                    String.valueOf(timestamp));
        } else {
            return createMap(factory,
                    getItemsFromTimestampQuery(type, sortRule), String.valueOf(timestamp), type);
        }
    }

    /**
     * Builds the text appended after the type filter. For example, a rule that hides groups and
     * sorts ascending by sort_order and then name yields "AND is_group = 0 ORDER BY sort_order
     * ASC, name COLLATE NOCASE ASC".
     */
    private static String getSortRuleQueryPart(SortRule sortRule) {
        String sql = "";
        if (!sortRule.shouldDisplayGroups()) {
            sql += "AND is_group = 0 ";
        }

        sql += "ORDER BY ";
        boolean isFirst = true;
        for (String property : sortRule.getPropertiesToSortBy()) {
            if (!isFirst) {
                sql += ", ";
            }
            // Any property whose name contains "name" is compared case-insensitively.
            if (property.contains("name")) {
                property += " COLLATE NOCASE";
            }
            // The rule's single direction is applied to every property in the list.
            sql += property + (sortRule.isSortOrderAscending() ? " ASC" : " DESC");
            isFirst = false;
        }

        return sql;
    }

    /**
     * Reads column 0 of the first row, or returns 0 when there is none. The cursor is always
     * closed here, so callers must not reuse it.
     */
    private static long getLongFromCursor(Cursor cursor) {
        long timestamp = 0;
        if (cursor.moveToFirst()) {
            timestamp = cursor.getLong(0);
        }
        cursor.close();
        return timestamp;
    }

    private static CommonCursor executeSqlStatement(String sqlStatement, String... args) {
        // Every argument is bound as a string, which is why timestamps are converted with
        // String.valueOf before they reach here.
        return getDb().rawQuery(sqlStatement, args);
    }

    /**
     * Goes through all items and resets their owner info.
     */
    private static void resetOwnerInfoForAllItems() {
        // The empty type adds no type filter and 0 is passed as the timestamp; the sort rule only
        // fixes the order in which rows are processed.
        List<LocalSortable> allItems = getItems(new CommonSortableItemFactory(), "", 0, new ManualFolderSort(
                SortRule.SortOrder.Ascending));
        Queue<LocalSortable> items = new LinkedList<LocalSortable>(allItems);
        while (!items.isEmpty()) {
            // Each call takes up to 200 items off the queue. For example, 450 items take three
            // transactions of 200, 200 and 50.
            batchResetItems(items, 200);
        }
    }

    /**
     * Resets the owner info for the localsortables taken from the queue in one transaction.
     * 
     * @param items the queue to pop items of to work on
     * @param numOfItemsPerBatch the number of items to handle in one transaction
     */
    private static void batchResetItems(Queue<LocalSortable> items, int numOfItemsPerBatch) {
        // A single timestamp serves every row in this batch.
        long currentTimeStamp = System.currentTimeMillis();
        MelravelSQLDatabase db = getDb();
        
        try {
            db.beginTransaction();
            // Compiled once and rebound for each row; positions 1 to 8 must follow the placeholder
            // order of RESET_ITEMS_QUERY.
            MelravelSQLStatement updateItemStmt = db.compileStatement(SortableItemQueries.RESET_ITEMS_QUERY);

            int i = 0;
            while (!items.isEmpty() && i < numOfItemsPerBatch) {
                LocalSortable aLocalSortableItem = items.poll();
                i++;

                updateItemStmt.bindLong(1, 1);
                updateItemStmt.bindLong(2, 0);
                // Each row gets its own freshly generated random UUID string.
                updateItemStmt.bindString(3, UUID.randomUUID().toString());
                updateItemStmt.bindString(4, "");
                updateItemStmt.bindLong(5, currentTimeStamp);
                updateItemStmt.bindLong(6, currentTimeStamp);
                updateItemStmt.bindLong(7, currentTimeStamp);
                // The item's id is bound last and selects the row to update.
                updateItemStmt.bindString(8, aLocalSortableItem.getId());
                updateItemStmt.execute();
            }

            // Unlike BatchExecuter, this method catches nothing. If a statement throws, this line
            // is skipped, endTransaction still runs and the exception propagates to the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void hardDeleteOfDeletedItems() {
        // Locale.US keeps the formatted clause independent of the device locale. Saves store the
        // deleted flag as 1 or 0, so this removes every row with the flag set.
        String whereClause = String.format(Locale.US, "%s = ?", DELETED);
        String[] whereArgs = {String.valueOf(1)};
        getDb().delete(SortableItemDbHelper.TABLE_NAME, whereClause, whereArgs);
    }
    
    private static MelravelSQLDatabase getDb() {
        // Looks the connection up by the name registered in the static initializer.
        return DatabaseConnectionManager.getConnectionTo(SortableItemDbHelper.DATABASE_NAME);
    }

    private static String getItemsFromTimestampQuery(String type, SortRule sortRule) {
        // The %s sits between the base query and the sort clause, so the optional type filter
        // lands before ORDER BY.
        String sql = SortableItemQueries.SQL_GET_ITEMS_NEWER_THAN_TIMESTAMP + " %s "
                + getSortRuleQueryPart(sortRule);
        if (!TextUtils.isEmpty(type)) {
            // If there is a specific type then add it to the query
            sql = String.format(sql, "AND type = ?");
        } else {
            sql = String.format(sql, "");
        }
        return sql;
    }

    /**
     * Runs the given query and creates an item for each row of the result.
     * 
     * @param localSortableItemCreator the factory used to create the items
     * @param sql the query to run
     * @param args the arguments of the query
     * @return the items created from the result of the query
     */
    private static List<? extends LocalSortable> createList(LocalSortableItemFactory localSortableItemCreator, String sql, String... args) {
        // Each row becomes one item through createItem; an empty result gives an empty list.
        CommonCursor cursor = executeSqlStatement(sql, args);
        List<LocalSortable> aList = new ArrayList<LocalSortable>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocalSortable localSortable = createItem(localSortableItemCreator, cursor);
            aList.add(localSortable);
            cursor.moveToNext();
        }

        cursor.close();

        return aList;
    }

    private static Map<String, Map<String, LocalSortable>> createMap(LocalSortableItemFactory localSortableItemCreator, String sql, String... args) {
        CommonCursor cursor = executeSqlStatement(sql, args);
        Map<String, Map<String, LocalSortable>> folderToChildrenMap = new HashMap<String, Map<String, LocalSortable>>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocalSortable localSortable = createItem(localSortableItemCreator, cursor);

            // Rows are grouped by group id. Within one group, a later row with the same id
            // replaces an earlier one.
            if (!folderToChildrenMap.containsKey(localSortable.getGroupId())) {
                folderToChildrenMap.put(localSortable.getGroupId(), new HashMap<String, LocalSortable>());
            }

            folderToChildrenMap.get(localSortable.getGroupId()).put(localSortable.getId(), localSortable);

            cursor.moveToNext();
        }

        cursor.close();

        return folderToChildrenMap;
    }

    private static LocalSortable createItem(LocalSortableItemFactory localSortableItemCreator, CommonCursor cursor) {
        // Get the data from the cursor.
        String id = cursor.getString(ID);
        // Columns are looked up by the names defined in SortableItemTable.
        String name = cursor.getString(NAME);
        String data = cursor.getString(DATA);
        boolean isGroup = cursor.getBoolean(IS_GROUP);
        String sortOrder = cursor.getString(SORT_ORDER);
        String groupId = cursor.getString(GROUP_ID);
        boolean isDeleted = cursor.getBoolean(DELETED);
        boolean visible = cursor.getBoolean(VISIBLE);
        long revision = cursor.getLong(REVISION);
        long revisionTime = cursor.getLong(MODIFIED_DATE);
        long localTimestamp = cursor.getLong(LOCAL_DATE);
        String type = cursor.getString(TYPE);
        boolean markedForSync = cursor.getBoolean(MODIFIED);

        // Create items from the data.
        LocalSortable localSortable;
        // The is_group flag decides whether the factory builds a group or a plain item from the
        // stored data JSON.
        if (isGroup) {
            localSortable = localSortableItemCreator.createGroup(data);
        } else {
            localSortable = localSortableItemCreator.createItem(data);
        }

        // Set properties for sort ordering, grouping, etc.
        localSortable.setId(id)
                .setSortOrder(sortOrder)
                .setName(name)
                .setGroupId(groupId)
                .setDeleted(isDeleted)
                .setVisible(visible)
                .setRevision(revision)
                .setRevisionTime(revisionTime)
                .setLocalTimestamp(localTimestamp)
                .setType(type)
                .setUnsyncedChanges(markedForSync);

        // Runs after every setter, so the returned item starts with a cleared dirty flag as it was
        // read from the database.
        localSortable.resetDirtyFlag();

        return localSortable;
    }

    /** Executes the given statement for all given items in one transaction. */
    private static abstract class BatchExecuter<T> {
        /**
         * All items share one transaction and one compiled statement. If any item throws,
         * setTransactionSuccessful is skipped, the error is passed to Logg.logAndCrasch, and
         * endTransaction still runs.
         */
        public void executeBatchRequest(List<T> updatable, String sql) {
            MelravelSQLDatabase db = getDb();
            try {
                db.beginTransaction();
                MelravelSQLStatement updateItemStmt = db.compileStatement(sql);
                for (T localSortable : updatable) {
                    createRequest(updateItemStmt, localSortable);
                    updateItemStmt.execute();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logg.logAndCrasch("SortableItemDb: BatchExecuter crashed with: ", e);
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Subclasses bind one item's values into the shared statement; executeBatchRequest then
         * executes it.
         */
        protected abstract void createRequest(MelravelSQLStatement statement, T localSortable);
    }

    private static class SaveAllBatchExecutor extends BatchExecuter<LocalSortable> {
        private LocalSortableItemFactory mItemCreator;

        public SaveAllBatchExecutor(LocalSortableItemFactory factory) {
            mItemCreator = factory;
        }

        @Override
        protected void createRequest(MelravelSQLStatement statement, LocalSortable localSortable) {
            // The factory serialises the item into the JSON stored in the data column.
            String data = mItemCreator.createJsonForDataField(localSortable);
            String type = localSortable.getType();

            // Parameters 1 to 15 must follow the placeholder order of SQL_INSERT_DATA_ITEM.
            // Booleans are stored as 1 or 0, and the id is bound last.
            statement.bindLong(1, localSortable.shouldBeSynced() ? 1 : 0);
            statement.bindLong(2, localSortable.getRevision());
            statement.bindString(3, type);
            statement.bindLong(4, localSortable.isGroup() ? 1 : 0);
            statement.bindLong(5, localSortable.getRevisionTime());
            statement.bindLong(6, 0);

            statement.bindString(7, data);
            statement.bindString(8, localSortable.getSortOrder());
            statement.bindString(9, localSortable.getGroupId());
            statement.bindLong(10, localSortable.isDeleted() ? 1 : 0);
            statement.bindLong(11, (localSortable.isVisible()) ? 1 : 0);
            statement.bindString(12, ""); // modified by
            statement.bindLong(13, localSortable.getLocalTimestamp());
            statement.bindString(14, localSortable.getName());
            statement.bindString(15, localSortable.getId());
        }
    }
}
