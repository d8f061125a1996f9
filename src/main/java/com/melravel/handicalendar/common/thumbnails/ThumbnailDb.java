/*
 * Static access to the thumbnail journal table, where each row links a source path and type to a
 * PNG file. Every call gets its connection from DatabaseConnectionManager. The static block
 * registers ThumbnailDbHelper as the opener when the class initialises, before any method can
 * reach getDb. insert writes a processing row and reads it back, and update marks a row processed.
 * Both delete methods remove the PNG file as well as the row. Every row read goes through
 * getThumbnailFromCursor.
 */
package com.melravel.handicalendar.common.thumbnails;

import android.content.ContentValues;
import android.database.Cursor;

import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.helpers.DatabaseConnectionManager;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.thumbnails.ThumbnailDbHelper.ThumbnailTable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <h1>An interface to the thumbnail_db </h1>
 * The ThumbnailDb class contains static methods for handling persistence journal
 * of the table thumbnail_table. The table is used for journaling which source images
 * are converted into a thumbnail.
 */
public class ThumbnailDb {

    private static final String WHERE_ID = ThumbnailTable.ID + " = ?";
    private static final String DELETE_WHERE_ID = "DELETE FROM " + ThumbnailDbHelper.TABLE_NAME + " WHERE " + WHERE_ID;
    private static final String SELECT_ALL_WHERE = "SELECT * FROM " + ThumbnailDbHelper.TABLE_NAME + " WHERE ";
    private static final String SELECT_ALL = "SELECT * FROM " + ThumbnailDbHelper.TABLE_NAME;

    /**
     * Matches on source path and type, with the type bound as a string. LIMIT 1 returns a single
     * row even if several match.
     */
    private static final String GET_THUMBNAIL =
            SELECT_ALL_WHERE + ThumbnailTable.SOURCE_PATH + " = ?" +
            " AND " + ThumbnailTable.TYPE + " = ?" +
            " LIMIT 1";

    private static MelravelSQLDatabase getDb() {
        return DatabaseConnectionManager.getConnectionTo(ThumbnailDbHelper.DATABASE_NAME);
    }

    static {
        // Runs once at class initialisation, so the connection opener exists before the first
        // getDb call.
        DatabaseConnectionManager.registerConnectionOpener(new ThumbnailDbHelper(), ThumbnailDbHelper.DATABASE_NAME);
    }



    public static Thumbnail get(String sourcePath, int thumbnailType) {
        return getThumbnailFromQuery(GET_THUMBNAIL, sourcePath, String.valueOf(thumbnailType));
    }

    public static List<Thumbnail> getAll() {
        return getThumbnailListFromQuery(SELECT_ALL);
    }

    public static Thumbnail insert(String sourcePath, int thumbnailType) {
        // A random UUID serves as both the primary key and the PNG file name.
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put(ThumbnailTable.ID, id);
        values.put(ThumbnailTable.SOURCE_PATH, sourcePath);
        values.put(ThumbnailTable.STATUS, Thumbnail.THUMBNAIL_PROCESSING);
        values.put(ThumbnailTable.TYPE, thumbnailType);
        values.put(ThumbnailTable.CREATED, System.currentTimeMillis());
        getDb().insert(ThumbnailDbHelper.TABLE_NAME, null, values);
        // Reads the stored row back, so the returned object carries the values actually written,
        // including the created time.
        return get(sourcePath, thumbnailType);
    }

    public static void delete(Thumbnail thumbnail) {
        // Removes the image file first, then the journal row with the same id.
        thumbnail.getThumbnailFile().delete();
        getDb().delete(ThumbnailDbHelper.TABLE_NAME, WHERE_ID, new String[]{thumbnail.getId()});
    }

    public static void delete(List<Thumbnail> thumbnails) {
        MelravelSQLDatabase db = getDb();
        try {
            // All row deletes run in one transaction. setTransactionSuccessful is reached only if
            // every execute succeeds. endTransaction in finally then commits, or rolls back after
            // an exception. An empty list commits an empty transaction.
            db.beginTransaction();
            MelravelSQLDatabase.MelravelSQLStatement statement = db.compileStatement(DELETE_WHERE_ID);
            for (Thumbnail thumbnail : thumbnails) {
                statement.bindString(1, thumbnail.getId());
                statement.execute();
            }
            db.setTransactionSuccessful();
            for (Thumbnail thumbnail : thumbnails) {
                // Files are deleted only after every row delete has succeeded.
                thumbnail.getThumbnailFile().delete();
            }
        } catch (Exception e) {
            Logg.logAndCrasch("ThumbnailDb: delete crashed with: ", e);
        } finally {
            db.endTransaction();
        }
    }

    public static void update(Thumbnail thumbnail) {
        ContentValues values = new ContentValues();
        // Only the status column changes, so the created time stays as set at insert.
        values.put(ThumbnailTable.STATUS, Thumbnail.THUMBNAIL_PROCESSED);
        getDb().update(ThumbnailDbHelper.TABLE_NAME, values, WHERE_ID, new String[]{thumbnail.getId()});
    }

    private static Thumbnail getThumbnailFromQuery(String query, String... args) {
        Thumbnail thumbnail = null;
        Cursor cursor = getDb().rawQuery(query, args);
        // Returns null when no row matches.
        if (cursor.moveToFirst()) {
            thumbnail = getThumbnailFromCursor(cursor);
        }
        cursor.close();
        return thumbnail;
    }

    private static List<Thumbnail> getThumbnailListFromQuery(String query, String... args) {
        Cursor cursor = getDb().rawQuery(query, args);
        List<Thumbnail> thumbnailList = new ArrayList<>();
        // moveToFirst already positions the cursor on the first row, hence do-while. An empty
        // result yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                thumbnailList.add(getThumbnailFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return thumbnailList;
    }

    private static Thumbnail getThumbnailFromCursor(Cursor cursor) {
        Thumbnail thumbnail = new Thumbnail();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column name does not exist in
        // the result.
        thumbnail.setId(cursor.getString(cursor.getColumnIndexOrThrow(ThumbnailTable.ID)));
        thumbnail.setSourcePath(cursor.getString(cursor.getColumnIndexOrThrow(ThumbnailTable.SOURCE_PATH)));
        thumbnail.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ThumbnailTable.STATUS)));
        thumbnail.setType(cursor.getInt(cursor.getColumnIndexOrThrow(ThumbnailTable.TYPE)));
        thumbnail.setCreated(cursor.getLong(cursor.getColumnIndexOrThrow(ThumbnailTable.CREATED)));
        return thumbnail;
    }
}
