/*
 * Builds the SQL strings for the activity table once, when the class is loaded, by putting table
 * and column names into format strings. The `?` placeholders stay in place for bind arguments.
 * Smaller clauses such as `NOT_DELETED_CLAUSE` are built into later strings here and appended by
 * `ActivitySearchQueryBuilder`. Static fields are initialised in the order they are written, so
 * each clause must be declared above every string that uses it.
 */
package com.melravel.handicalendar.calendarbase;

import java.util.Locale;

public class DbQuery {
	private static String query(String str, Object... args) {
		// `Locale.US` keeps the output independent of the device locale.
		return String.format(Locale.US, str, args);
	}

	/**
	 * Declared first because later constants embed it; if it were declared below them, they would
	 * format it as "null".
	 */
	public static final String NOT_DELETED_CLAUSE = query(" AND %s = 0",
			CalendarDb.WhaleActivityTable.DELETED);
	public static final String ACTIVITY_COUNT_QUERY = query("SELECT COUNT(*) FROM %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME);
	/**
	 * Finds activities that overlap a range: the first argument is the range end (start_time <=
	 * end) and the second the range start (end_time >= start).
	 */
	public static final String ACTIVITY_BY_DATE_QUERY = query("SELECT * FROM %s WHERE %s <= ? AND %s >= ? %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.START_TIME,
			CalendarDb.WhaleActivityTable.END_TIME, NOT_DELETED_CLAUSE);

	public static final String ACTIVITYS_BY_DATE_NO_RECURRING_QUERY = query("SELECT * FROM %s WHERE %s <= ? AND %s >= ? AND %s = 0 %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.START_TIME,
			CalendarDb.WhaleActivityTable.END_TIME, CalendarDb.WhaleActivityTable.RECURRENT_TYPE,
			NOT_DELETED_CLAUSE);

	public static final String FULL_DAY_ACTIVITY_BY_DATE_QUERY = query("SELECT * FROM %s WHERE %s <= ? AND %s >= ? AND %s = 1 %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.START_TIME,
			CalendarDb.WhaleActivityTable.END_TIME, CalendarDb.WhaleActivityTable.FULL_DAY,
			NOT_DELETED_CLAUSE);

	public static final String ACTIVITY_BY_DATE_QUERY_NO_FULL_DAY = query("SELECT * FROM %s WHERE %s <= ? AND %s >= ? AND %s = 0 %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.START_TIME,
			CalendarDb.WhaleActivityTable.END_TIME, CalendarDb.WhaleActivityTable.FULL_DAY,
			NOT_DELETED_CLAUSE);
	public static final String ACTIVITY_BY_ID_QUERY = query("SELECT * FROM %s WHERE %s = ? %s LIMIT 1",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.ID,
			NOT_DELETED_CLAUSE);

	/**
	 * SELECT EXISTS(SELECT 1 FROM table_name WHERE column = col_value LIMIT 1);
	 */
	public static final String ACTIVITY_EXISTS_IN_DB = query("SELECT EXISTS(SELECT 1 FROM %s WHERE %s = ? LIMIT 1);",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.ID);

	/**
	 * Returns the series' latest `end_time`; descending order with `LIMIT 1` picks the largest.
	 */
	public static final String END_TIME_FOR_SERIES = query("SELECT %s FROM %s WHERE %s = ? %s ORDER BY %s DESC LIMIT 1",
			CalendarDb.WhaleActivityTable.END_TIME, CalendarDb.WhaleActivityTable.TABLE_NAME,
			CalendarDb.WhaleActivityTable.SERIES_ID, NOT_DELETED_CLAUSE,
			CalendarDb.WhaleActivityTable.END_TIME);

	/**
	 * Series members that start after the given time, deleted rows left out.
	 */
	public static final String ACTIVITIES_BY_SERIES_QUERY = query("SELECT * FROM %s WHERE %s = ? AND %s > ? %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.SERIES_ID,
			CalendarDb.WhaleActivityTable.START_TIME, NOT_DELETED_CLAUSE);

	public static final String ACTIVITIES_BY_SERIES_BETWEEN_QUERY = query("SELECT * FROM %s WHERE %s = ? AND %s <= ? AND %s >= ? %s",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.SERIES_ID,
			CalendarDb.WhaleActivityTable.START_TIME, CalendarDb.WhaleActivityTable.END_TIME,
			NOT_DELETED_CLAUSE);

	/**
	 * A WHERE fragment, not a full query: timers with start_time < ? - duration, which is the same
	 * as start + duration < ?.
	 */
	public static final String OLD_TIMERS_WHERE = query("%s = 1 AND %s < ? - %s",
			CalendarDb.WhaleActivityTable.IS_TIMER, CalendarDb.WhaleActivityTable.START_TIME,
			CalendarDb.WhaleActivityTable.DURATION);

	/**
	 * Marks the series deleted and modified instead of removing the rows.
	 */
	public static final String DELETE_ACTIVITIES_WITH_SERIES_ID = query("UPDATE %s SET %s = 1, %s = 1 WHERE %s = ?",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.DELETED,
			CalendarDb.WhaleActivityTable.MODIFIED, CalendarDb.WhaleActivityTable.SERIES_ID);
	/**
	 * Contains the single placeholder for the search's first word and ends with a space before the
	 * appended clauses.
	 */
	public static final String ACTIVITY_BY_NAME_QUERY_PREFIX = query("SELECT * FROM %s WHERE %s LIKE ? ",
			CalendarDb.WhaleActivityTable.TABLE_NAME,
			CalendarDb.WhaleActivityTable.TITLE_LOWER_CASE);
	public static final String NO_RECURRING_CLAUSE = query(" AND  %s = 0 ",
			CalendarDb.WhaleActivityTable.RECURRENT_TYPE);

	/**
	 * Binds the new revision first and the id second, and clears the modified flag.
	 */
	public static final String UPDATE_ACTIVITIY_REVISION = query("UPDATE %s SET %s = 0, %s = ? WHERE %s = ?",
			CalendarDb.WhaleActivityTable.TABLE_NAME,
			CalendarDb.WhaleActivityTable.MODIFIED,
			CalendarDb.WhaleActivityTable.REVISION,
			CalendarDb.WhaleActivityTable.ID);

	public static final String LAST_WHALE_REVISION = query("SELECT MAX(%s) FROM %s", CalendarDb.WhaleActivityTable.REVISION,
			CalendarDb.WhaleActivityTable.TABLE_NAME);

	/**
	 * Rows that are modified, or have no revision yet, including `NULL`s, excluding timers, at
	 * most 100 per call.
	 */
	public static final String UNSYNCED_ACTIVITIES = query("SELECT * FROM %s WHERE (%s = 1 OR %s is NULL OR %s = 0 OR %s is NULL) AND %s = 0 LIMIT 100",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.MODIFIED,
			CalendarDb.WhaleActivityTable.MODIFIED, CalendarDb.WhaleActivityTable.REVISION,
			CalendarDb.WhaleActivityTable.REVISION, CalendarDb.WhaleActivityTable.IS_TIMER);

	/**
	 * `COUNT(*)` yields one row, so `LIMIT 1` does not change the count.
	 */
	public static final String COUNT_UNSYNCED_ACTIVITIES = query("SELECT COUNT(*) FROM %s WHERE (%s = 1 OR %s = 0) AND %s = 0 LIMIT 1",
			CalendarDb.WhaleActivityTable.TABLE_NAME, CalendarDb.WhaleActivityTable.MODIFIED,
			CalendarDb.WhaleActivityTable.REVISION, CalendarDb.WhaleActivityTable.IS_TIMER);

}
