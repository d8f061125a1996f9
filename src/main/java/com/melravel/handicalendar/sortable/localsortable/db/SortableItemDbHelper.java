/*
 * Creates and upgrades the SQLite file that SortableItemDb reads and writes; it holds one table of
 * items keyed by a text id. Android calls onCreate when the file does not exist yet, and onUpgrade
 * when the stored version is below DATABASE_VERSION. The step from version 1 to 2 adds the name
 * column and fills it by parsing each row's data: it reads every row into memory first, then
 * writes all the names in one transaction. The column constants in SortableItemTable are shared
 * with SortableItemDb, which uses them in SQL and to read cursor columns by name.
 */
package com.melravel.handicalendar.sortable.localsortable.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase.MelravelSQLStatement;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.sortable.localsortable.extract.SortableItemFieldExtracter;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.HashMap;

import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.CREATED_DATE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.DATA;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.DELETED;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.GROUP_ID;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.ID;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.LOCAL_DATE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.MODIFIED;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.MODIFIED_BY;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.MODIFIED_DATE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.NAME;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.REVISION;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.SORT_ORDER;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.TYPE;
import static com.melravel.handicalendar.sortable.localsortable.db.SortableItemDbHelper.SortableItemTable.VISIBLE;

public class SortableItemDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "data_item_table";
    public static final String DATABASE_NAME = "data_item_db";
    /**
     * Raising this makes Android call onUpgrade on existing databases, and onUpgrade then needs a
     * branch for the new version pair.
     */
    private static final int DATABASE_VERSION = 2;

    public SortableItemDbHelper() {
        // Uses the application context from RootProject, so SortableItemDb's static initializer
        // can build the helper with no arguments.
        super(RootProject.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logg.d("SortableItemDbHelper: creating new database.");
        createTable(db);
    }

    private static void createTable(SQLiteDatabase db) {
        // id is the primary key, so no two rows can share an id. The other columns are plain TEXT
        // or INTEGER, with boolean flags held as 0 or 1.
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " ("
                + TYPE + " TEXT,"
                + ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, "
                + NAME + " TEXT,"
                + SortableItemTable.IS_GROUP + " INTEGER, "
                + DATA + " TEXT, "
                + SORT_ORDER + " TEXT, "
                + GROUP_ID + " TEXT, "
                + REVISION + " INTEGER, "
                + MODIFIED + " INTEGER, "
                + DELETED + " INTEGER, "
                + VISIBLE + " INTEGER, "
                + CREATED_DATE + " INTEGER, "
                + MODIFIED_DATE + " INTEGER, "
                + MODIFIED_BY + " TEXT, "
                + LOCAL_DATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase rawDb, int oldVersion, int newVersion) {
        // Wraps the raw database so the upgrade can use the same compileStatement and transaction
        // calls as SortableItemDb.
        MelravelSQLDatabase db = new MelravelSQLDatabase(rawDb, DATABASE_NAME);
        Logg.d("SortableItemDbHelper: updating from " + oldVersion + " to " + newVersion);

        // Only the exact step from 1 to 2 is handled; any other version pair leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2)
            updgradeFromVersionOneToTwo(db);
    }

    // Adds the name column and fills it with the name extracted from each item's data
    private static void updgradeFromVersionOneToTwo(MelravelSQLDatabase db) {
        // The new column starts as NULL for every existing row until the back-fill below sets it.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + NAME + " TEXT");

        // All ids and extracted names are collected and the cursor is closed before any UPDATE
        // runs, so reading and writing never overlap on the table.
        Cursor cursor = db.rawQuery("SELECT ID, TYPE, DATA FROM " + TABLE_NAME, new String[]{});
        int idColumnIndex = cursor.getColumnIndexOrThrow(ID);
        int dataColumnIndex = cursor.getColumnIndexOrThrow(DATA);
        int typeColumnIndex = cursor.getColumnIndexOrThrow(TYPE);

        JsonFactory jfactory = new JsonFactory();
        HashMap<String, String> idNames = new HashMap<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(idColumnIndex);
            String jsonString = cursor.getString(dataColumnIndex);
            String runtimeType = cursor.getString(typeColumnIndex);

            // Extraction is chosen by the row's stored type, and one JsonFactory is reused for
            // every row.
            String name = SortableItemFieldExtracter.extractNameFromDataString(runtimeType, jsonString, jfactory);
            idNames.put(id, name);
            cursor.moveToNext();
        }
        cursor.close();

        try {

            db.beginTransaction();
            MelravelSQLStatement updateItemStmt = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + NAME + " = ? WHERE " + SortableItemTable.ID + " = ?");

            for (String aDbId : idNames.keySet()) {
                final String name = idNames.get(aDbId);
                // Rows whose extracted name is null or empty are skipped and keep a NULL name.
                if (!TextUtils.isEmpty(name)) {
                    updateItemStmt.bindString(1, name);
                    updateItemStmt.bindString(2, aDbId);
                    updateItemStmt.execute();
                }
            }

            // If any update throws, this line is skipped and the error goes to Logg.logAndCrasch;
            // endTransaction still closes the transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logg.logAndCrasch("onUpgrade: crashed with: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Column names shared by the table definition, the upgrade and SortableItemDb's queries and
     * cursor reads. Changing one here changes every user at once, but not the columns of an
     * existing table.
     */
    public static class SortableItemTable {
        public static final String VISIBLE = "visible";
        public static final String SORT_ORDER = "sort_order";
        public static final String REVISION = "revision";
        public static final String GROUP_ID = "group_id";
        public static final String IS_GROUP = "is_group";
        public static final String MODIFIED = "modified";
        public static final String MODIFIED_BY = "modified_by";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String LOCAL_DATE = "local_date";
        public static final String CREATED_DATE = "created_date";
        public static final String DATA = "data";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String DELETED = "deleted";
    }
}
