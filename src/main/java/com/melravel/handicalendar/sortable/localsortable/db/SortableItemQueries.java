/*
 * Builds the SQL text for one table of sortable data items once, when the class loads, by filling
 * table and column names into templates; row values are bound later through the ? placeholders.
 * Rows with modified set to 1 are fetched and counted, and the revision update sets the flag back
 * to 0 while storing the new revision and local_date. The revision and local_date columns also
 * feed the MAX lookups and the newer-than-timestamp query.
 */
package com.melravel.handicalendar.sortable.localsortable.db;

import java.util.Locale;

public class SortableItemQueries {
    /**
     * Fixing Locale.US keeps the formatted text independent of the default locale.
     */
    private static String query(String query, Object... args) {
        return String.format(Locale.US, query, args);
    }

    /**
     * Returns at most 100 rows with modified set to 1, so a caller wanting all of them must repeat
     * the query.
     */
    public static final String SQL_FETCH_UNSYNCED_ITEMS = query(
            "SELECT * FROM %s WHERE %s = 1 LIMIT 100",
            "data_item_table",
            "modified");

    public static final String SQL_HAS_UNSYNCED_ITEMS = query(
            "SELECT COUNT(*) FROM %s WHERE %s = 1",
            "data_item_table",
            "modified");

    /**
     * MAX gives NULL on an empty table, so callers reading this need a null or empty-result path.
     */
    public static final String SQL_LAST_REVISION = query(
            "SELECT MAX(%s) FROM %s",
            "revision",
            "data_item_table");

    /**
     * The first element fills the table name and the other 15 fill the column list in order, so
     * values bound to the insert must follow this order, from modified first to id last.
     */
    private static final Object[] DATA_ITEM_PARAMETERS = new Object[]{"data_item_table",
            "modified",
            "revision",
            "type",
            "is_group",
            "modified_date",
            "created_date",
            "data",
            "sort_order",
            "group_id",
            "deleted",
            "visible",
            "modified_by",
            "local_date",
            "name",
            "id",};

    /**
     * INSERT OR REPLACE deletes and rewrites a row that clashes on a unique or primary key instead
     * of failing.
     */
    public static final String SQL_INSERT_DATA_ITEM = query(
            "INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)" +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", DATA_ITEM_PARAMETERS);

    /**
     * Binds revision, local_date and id in that order.
     */
    public static final String SQL_UPDATE_DATA_ITEM_REVISION = query(
            "UPDATE %s " +
            "SET %s = 0, " +
            "%s = ?," +
            "%s = ? " +
            "WHERE %s = ?",
            "data_item_table",
            "modified",
            "revision",
            "local_date",
            "id");

    public static final String SQL_GET_TIMESTAMP = query(
            "SELECT %s FROM %s WHERE %s = ?",
            "local_date",
            "data_item_table",
            "id");

    /**
     * The comparison is strict, so a row whose local_date equals the given timestamp is not
     * returned.
     */
    public static final String SQL_GET_ITEMS_NEWER_THAN_TIMESTAMP = query("SELECT * FROM %s WHERE %s > ?",
            "data_item_table",
            "local_date");

    public static final String SQL_GET_LOCAL_TIMESTAMP_FOR_NEWEST_ITEM = query("SELECT MAX( %s ) FROM %s",
            "local_date",
            "data_item_table");

    public static final String SQL_GET_ITEM_FROM_DB = query(
            "SELECT * FROM %s WHERE %s = ?",
            "data_item_table",
            "id");

    /**
     * Binds the type; only rows that are groups and not deleted come back.
     */
    public static final String SQL_GET_GROUPS = query(
            "SELECT * FROM %s WHERE %s = ? AND %s = 0 AND %s = 1",
            "data_item_table",
            "type",
            "deleted",
            "is_group");

    /**
     * Gives one row per type with the number of its non-deleted items.
     */
    public static final String SQL_GET_TYPE_AND_COUNT = query(
            "SELECT %s, count(%s) FROM %s WHERE %s = 0 GROUP BY %s",
            "type",
            "type",
            "data_item_table",
            "deleted",
            "type");

    /**
     * id appears twice: once as a column to set and once in the WHERE clause. Binding modified,
     * revision, new id, modified_by, created_date, modified_date, local_date, then the current id
     * lets one update change a row's id.
     */
    public static final Object[] RESET_ITEMS_PARAMETERS = new Object[]{
            "data_item_table",
            "modified",
            "revision",
            "id",
            "modified_by",
            "created_date",
            "modified_date",
            "local_date",
            "id",
    };

    public static final String RESET_ITEMS_QUERY = query(
            "UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?", RESET_ITEMS_PARAMETERS);

    /**
     * Sorting by sort_order descending with LIMIT 1 yields the single highest-ordered row of the
     * bound type, or no row.
     */
    public static final String SQL_GET_ITEM_WITH_HIGHEST_SORTORDER = query(
            "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT 1",
            "data_item_table",
            "type",
            "sort_order");
}
