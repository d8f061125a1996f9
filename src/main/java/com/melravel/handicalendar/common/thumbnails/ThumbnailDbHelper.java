/*
 * Creates the thumbnail database on first open, with a single table. ThumbnailDb registers an
 * instance of this helper as its connection opener. Column names come from ThumbnailTable, which
 * the schema here and every query in ThumbnailDb share, so renaming a constant changes both
 * together.
 */
package com.melravel.handicalendar.common.thumbnails;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

/**
 * <h1>Thumbnail database helper </h1>
 * Thumbnail Db helper class.
 */
public class ThumbnailDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with an older
     * version.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "thumbnail_db";
    public static final String TABLE_NAME = "thumbnail_table";

    public ThumbnailDbHelper() {
        // Uses the application context from RootProject, so that context must exist before
        // ThumbnailDb initialises.
        super(RootProject.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logg.d("ThumbnailDbHelper: creating new database.");
        createThumbnailTable(db);
    }

    /**
     * Builds: CREATE TABLE thumbnail_table (id TEXT PRIMARY KEY UNIQUE NOT NULL, path TEXT,status
     * INTEGER, type INTEGER, created INTEGER).
     */
    private static void createThumbnailTable(SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder();
        createSql.append("CREATE TABLE ").append(TABLE_NAME)
        .append(" (")
        .append(ThumbnailTable.ID).append(" TEXT PRIMARY KEY UNIQUE NOT NULL, ")
        .append(ThumbnailTable.SOURCE_PATH).append(" TEXT,")
        .append(ThumbnailTable.STATUS).append(" INTEGER, ")
        .append(ThumbnailTable.TYPE).append(" INTEGER, ")
        .append(ThumbnailTable.CREATED).append(" INTEGER")
        .append(")");
        db.execSQL(createSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one database version exists so far
    }

    public static class ThumbnailTable {
        public static final String ID = "id";
        /**
         * The source path column is stored under the name "path".
         */
        public static final String SOURCE_PATH = "path";
        public static final String STATUS = "status";
        public static final String TYPE = "type";
        public static final String CREATED = "created";
    }
}
