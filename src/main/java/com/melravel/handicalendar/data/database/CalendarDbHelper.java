/*
 * Opens the calendar's SQLite database under a fixed name and version through the base helper, and
 * migrates older schemas in onUpgrade. Each version step is a separate if, so an old database runs
 * every step above its version, in order.
 */
package com.melravel.handicalendar.data.database;

import android.database.sqlite.SQLiteDatabase;

import com.melravel.handicalendar.calendarbase.CalendarDb;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

public class CalendarDbHelper extends CalendarDb.BaseDbHelper {
    public final static String DATABASE_NAME = "handi_calendar";
    private static final int DATABASE_VERSION = 59;

    @Override
    public void createAdditionalTables(SQLiteDatabase db) {
    }

    public CalendarDbHelper() {
        super(RootProject.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logg.d("[CalendarDbHelper]: updating from v "+oldVersion+" to "+newVersion);
        // Databases older than 58 lose the two deprecated tables and get a rebuilt activity table,
        // and then a sync of "calendar" is started to refill it.
        if (oldVersion < 58) {
            dropDeprecatedTables(db);
            db.execSQL("DROP TABLE whale_calendar_activity");
            createWhaleActivityTable(db);
            WhaleSynchronizer.sync("calendar");
        }
        // Also runs after the 58 step, so a rebuilt table gets the column too; on failure the
        // transaction ends without being marked successful, so the ALTER is rolled back and the
        // error goes to Logg.logAndCrasch.
        if (oldVersion < 59) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE whale_calendar_activity ADD COLUMN file_id TEXT");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logg.logAndCrasch("onUpgrade: crashed with: ", e);
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void dropDeprecatedTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE handi_activity_data_tbl");
        db.execSQL("DROP TABLE handi_time_log_tbl");
    }
}
