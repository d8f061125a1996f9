/*
 * Holds the column and table names for the calendar activity database, an abstract
 * `SQLiteOpenHelper` base that creates the activity table, and static helpers that run raw
 * single-value queries. Connections are looked up from `DatabaseConnectionManager` by database
 * name. When the lookup returns null, `getDb` registers a `CalendarDbHelper` and looks up again.
 * The column constants here are shared with `DbQuery` and `ActivitySearchQueryBuilder`, so the
 * schema and the queries must use the same names.
 */
package com.melravel.handicalendar.calendarbase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.helpers.DatabaseConnectionManager;
import com.melravel.handicalendar.data.database.CalendarDbHelper;

import java.util.UUID;

public class CalendarDb {

	/**
	 * Null until `registerDbHelper` runs, so `getDb`'s first lookup is made with a null name.
	 */
	private static String mDbName;

	public static void registerDbHelper() {
		CalendarDbHelper helper = new CalendarDbHelper();
		mDbName = "handi_calendar";
		// The helper is registered under "handi_calendar", the same name `getDb` uses for later
		// lookups.
		DatabaseConnectionManager.registerConnectionOpener(helper, mDbName);
	}

	/**
	 * Column names for the activity table; `createWhaleActivityTable` and the `DbQuery` strings
	 * build their SQL from these constants.
	 */
	public static class WhaleActivityTable {
		public static final String TABLE_NAME = "whale_calendar_activity";
		public static final String ID = "id";
		public static final String REVISION = "revision";
		public static final String SERIES_ID = "series_id";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String DELETED = "deleted";
		public static final String TITLE = "title";
		/**
		 * Searched by `ActivitySearchQueryBuilder` with `LIKE` patterns that are lowercased first.
		 */
		public static final String TITLE_LOWER_CASE = "title_lower_case";
		public static final String RECURRENT_DATA = "recurrent_data";
		public static final String RECURRENT_TYPE = "recurrent_type";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String TIMEZONE = "timezone";
		public static final String DURATION = "duration";
		public static final String FULL_DAY = "full_day";
		public static final String MODIFIED = "modified";
		public static final String CHECKABLE = "checkable";
		/**
		 * The only column created with type `BLOB`.
		 */
		public static final String SIGNED_OFF_DATES = "signed_off_dates";
		public static final String INFO_DATA = "info_data";
		public static final String DELETE_AFTER = "delete_after";
		public static final String ICON = "icon";
		public static final String ICON_FILE_ID = "file_id";
		public static final String ALARM = "alarm";
		public static final String REMINDER_BEFORE = "reminder_before";
		public static final String IS_TIMER = "is_timer";
		public static final String EXTRAS = "extras";
		public static final String CATEGORY = "category";
		public static final String SECRET = "secret";
		public static final String SECRET_EXEMPTIONS = "secret_exemptions";
	}

	public static class ActivityDataTable implements BaseColumns {
		public static final String TABLE_NAME = "handi_activity_data_tbl";
	}

	public static class TimeLogTable implements BaseColumns {
		public static final String TABLE_NAME = "handi_time_log_tbl";

	}

	/**
	 * `onCreate` creates only the activity table; subclasses implement `createAdditionalTables`
	 * for any further tables.
	 */
	public abstract static class BaseDbHelper extends SQLiteOpenHelper {
		public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createWhaleActivityTable(db);
			
		}

		/**
		 * Creates the tables beyond the activity table.
		 */
		public abstract void createAdditionalTables(SQLiteDatabase db);
		
		/*
		 * Creates the activity table.
		 */
		public static void createWhaleActivityTable(SQLiteDatabase db) {
			// `ID` is a `TEXT` primary key, and the column order follows `WhaleActivityTable`'s
			// fields. Every column except `ID` accepts `NULL`.
			db.execSQL("CREATE TABLE " + WhaleActivityTable.TABLE_NAME + " (" + //
					WhaleActivityTable.ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, " +//
					WhaleActivityTable.REVISION + " INTEGER, " +//
					WhaleActivityTable.SERIES_ID + " TEXT, " +//
					WhaleActivityTable.CALENDAR_ID + " INTEGER, " +//
					WhaleActivityTable.DELETED + " INTEGER, " +//
					WhaleActivityTable.TITLE + " TEXT, " +//
					WhaleActivityTable.TITLE_LOWER_CASE + " TEXT, " +//
					WhaleActivityTable.RECURRENT_DATA + " INTEGER, " +//
					WhaleActivityTable.RECURRENT_TYPE + " INTEGER, " +//
					WhaleActivityTable.START_TIME + " INTEGER, " +//
					WhaleActivityTable.END_TIME + " INTEGER, " +//
					WhaleActivityTable.TIMEZONE + " TEXT, " +//
					WhaleActivityTable.DURATION + " INTEGER, " +//
					WhaleActivityTable.FULL_DAY + " INTEGER, " +//
					WhaleActivityTable.MODIFIED + " INTEGER, " +//
					WhaleActivityTable.CHECKABLE + " INTEGER, " +//
					WhaleActivityTable.SIGNED_OFF_DATES + " BLOB, " +//
					WhaleActivityTable.INFO_DATA + " TEXT, " +//
					WhaleActivityTable.DELETE_AFTER + " INTEGER, " +//
					WhaleActivityTable.ICON + " TEXT, " +//
					WhaleActivityTable.ICON_FILE_ID + " TEXT, " +//
					WhaleActivityTable.ALARM + " INTEGER, " +//
					WhaleActivityTable.REMINDER_BEFORE + " TEXT, " +//
					WhaleActivityTable.IS_TIMER + " INTEGER, " +//
					WhaleActivityTable.EXTRAS + " TEXT, " +//
					WhaleActivityTable.CATEGORY + " INTEGER, " +//
					WhaleActivityTable.SECRET + " INTEGER, " +//
					WhaleActivityTable.SECRET_EXEMPTIONS + " TEXT" +//
					");");
		}
	}

	protected static MelravelSQLDatabase getDb() {
		MelravelSQLDatabase db = DatabaseConnectionManager.getConnectionTo(mDbName);
		// A null connection triggers registration and a second lookup; if that also fails, null is
		// returned.
		if (db == null) {
			registerDbHelper();
			db = DatabaseConnectionManager.getConnectionTo(mDbName);
		}
		return db;
	}

	protected static boolean existsInDbQuery(String query, String[] args) {
		boolean existsInDb = false;
		Cursor cursor = getDb().rawQuery(query, args);
		// Expects a query whose first column is 0 or 1, such as `ACTIVITY_EXISTS_IN_DB`. An empty
		// result gives false.
		if (cursor.moveToFirst())
			existsInDb = cursor.getInt(0) == 1;
		cursor.close();
		return existsInDb;
	}

	protected static long simpleLongQuery(String query, String[] args) {
		// Returns 0 when the query yields no row.
		long longResponse = 0;
		Cursor cursor = getDb().rawQuery(query, args);
		if (cursor.moveToFirst()) {
			longResponse = cursor.getLong(0);
		}
		cursor.close();
		return longResponse;
	}

	/**
	 * Returns a random UUID as its 36-character string form.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
