/*
 * Keeps a SQLite table of tracked file records (id, path, hashes, size, content type, revision,
 * deleted and modified flags) and offers static lookups and writes over it. Every public method
 * gets its connection from DatabaseConnectionManager under DATABASE_NAME, which works because the
 * static block registers StorageDbHelper when the class loads. Local changes set the modified
 * flag, and server replies clear it while storing the new revision; a record counts as synced once
 * its revision is above zero. Synced records are deleted by turning them into modified tombstones,
 * while never-synced records are removed outright. StorageDbHelper creates the table and migrates
 * older schema versions.
 */
package com.melravel.handicalendar.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.helpers.DatabaseConnectionManager;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathItem;
import com.melravel.handicalendar.util.FileUtil;
import com.melravel.handicalendar.whale2.data.files.FileResponse;
import com.melravel.handicalendar.whale2.data.files.StorageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageDb {

    public static final String DATABASE_NAME = "storage_db";

    static {
        // Runs once when the class is loaded, before any getDb call, so the connection manager
        // knows how to open this database by name.
        DatabaseConnectionManager.registerConnectionOpener(new StorageDbHelper(), DATABASE_NAME);
    }

    private static class Query {

        /**
         * Appended to lookups that must skip the tombstone rows left by deleteStorageFile.
         */
        private static final String NOT_DELETED = StorageTable.DELETED + " = 0";
        private static final String SELECT_ALL_WHERE = "SELECT * FROM " + StorageTable.TABLE_NAME + " WHERE ";
        private static final String WHERE_ID = StorageTable.ID + " = ?";

        public static final String FILE_FROM_ID = SELECT_ALL_WHERE + WHERE_ID;
        /**
         * Matches rows that share a lower-case path with a record but carry a different id; the id
         * is bound first, then the lower-case path.
         */
        public static final String WHERE_CONFLICT = StorageTable.ID + " != ? AND " + StorageTable.PATH_LOWER_CASE + " = ?";
        public static final String FILE_FROM_PATH = SELECT_ALL_WHERE + StorageTable.PATH_LOWER_CASE + " = ? AND " + NOT_DELETED;
        /**
         * Fetches at most ten modified rows per call, tombstones included, so callers work through
         * the backlog in batches.
         */
        public static final String FETCH_UNSYNCED_FILES = SELECT_ALL_WHERE + StorageTable.MODIFIED + " = 1 LIMIT 10";
        public static final String COUNT_UNSYNCED = "SELECT COUNT(*) FROM " + StorageTable.TABLE_NAME + " WHERE " + StorageTable.MODIFIED + " = 1 LIMIT 1";
        /**
         * The single bound argument is the offset, which lets a caller step through modified rows
         * one at a time.
         */
        public static final String ONE_UNSYNCED_FILE = SELECT_ALL_WHERE + StorageTable.MODIFIED + " = 1 LIMIT 1 OFFSET ?";
        public static final String ALL_EXISTING_FILES = SELECT_ALL_WHERE + NOT_DELETED;
        public static final String FILE_FROM_MD5 = SELECT_ALL_WHERE + StorageTable.MD5 + " = ? AND " + NOT_DELETED + " LIMIT 1";
        public static final String FILE_FROM_SHA1 = SELECT_ALL_WHERE + StorageTable.SHA1 + " = ? AND " + NOT_DELETED + " LIMIT 1";
        /**
         * MAX ignores null revisions, so rows that were never synced do not affect the result.
         */
        public static final String MAX_REVISION = "SELECT MAX(" + StorageTable.REVISION + ") FROM " + StorageTable.TABLE_NAME;
        public static final String SQL_RENAME_STORAGE_TABLE_TO_TEMP_TABLE = "ALTER TABLE "+ StorageTable.TABLE_NAME + " RENAME TO " + StorageTable.TABLE_NAME_TMP;
        /**
         * Full current schema, used both by onCreate and by the version 4 rebuild.
         */
        public static final String SQL_CREATE_NEW_STORAGE_TABLE = "CREATE TABLE "
                + StorageTable.TABLE_NAME + " ("
                + StorageTable.ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, "
                + StorageTable.PATH + " TEXT, "
                + StorageTable.PATH_LOWER_CASE + " TEXT, "
                + StorageTable.MD5 + " TEXT, "
                + StorageTable.SHA1 + " TEXT, "
                + StorageTable.MODIFIED_DATE + " INTEGER, "
                + StorageTable.REVISION + " INTEGER, "
                + StorageTable.DELETED + " INTEGER, "
                + StorageTable.CONTENT_TYPE + " TEXT, "
                + StorageTable.SIZE + " INTEGER, "
                + StorageTable.MODIFIED + " INTEGER);";
        /**
         * Copies only the columns that existed before version 4; sha1, content type and size stay
         * null in the new table until updateValuesInNewColumns fills them.
         */
        public static final String SQL_COPY_DATA_TO_NEW_STORAGE_TABLE = "INSERT INTO "
                + StorageTable.TABLE_NAME + "( "
                + StorageTable.ID + ","
                + StorageTable.PATH + ","
                + StorageTable.PATH_LOWER_CASE + ","
                + StorageTable.MD5 + ","
                + StorageTable.MODIFIED_DATE + ","
                + StorageTable.REVISION + ","
                + StorageTable.DELETED + ","
                + StorageTable.MODIFIED
                +") SELECT "
                + StorageTable.ID + ","
                + StorageTable.PATH + ","
                + StorageTable.PATH_LOWER_CASE + ","
                + StorageTable.MD5 + ","
                + StorageTable.MODIFIED_DATE + ","
                + StorageTable.REVISION + ","
                + StorageTable.DELETED + ","
                + StorageTable.MODIFIED
                + " FROM "+ StorageTable.TABLE_NAME_TMP;
        public static final String SQL_DROP_TEMP_TABLE = "DROP TABLE IF EXISTS " + StorageTable.TABLE_NAME_TMP;
    }

    /**
     * Returns every non-deleted row; an empty table gives an empty list, not null.
     */
    public static List<LocalStorageFile> getAllNotDeletedStorageFiles(){
        return getStorageFileListFromQuery(Query.ALL_EXISTING_FILES, getDb());
    }


    /**
     * Highest stored revision, read as the first column of the first row by getCountFromQuery.
     */
    public static long getCurrentRevision() {
        return getCountFromQuery(Query.MAX_REVISION);
    }

    /**
     * Returns null when the offset is at or beyond the number of modified rows. Example: with
     * three modified rows, offset 2 gives the third and offset 3 gives null.
     */
    public static LocalStorageFile getOneUnsyncedFile(int offset) {
        return getStorageFileFromQuery(Query.ONE_UNSYNCED_FILE, String.valueOf(offset));
    }

    public static List<LocalStorageFile> getUnsyncedFiles() {
        return getStorageFileListFromQuery(Query.FETCH_UNSYNCED_FILES, getDb());
    }

    /**
     * True when at least one row has the modified flag set, tombstones included.
     */
    public static boolean hasUnsyncedFiles() {
        return getCountFromQuery(Query.COUNT_UNSYNCED) > 0;
    }

    public static LocalStorageFile getFileById(String id) {
        return getStorageFileFromQuery(Query.FILE_FROM_ID, id);
    }

    /**
     * Lower-cases the relative path with the default locale before matching path_lower_case, so
     * lookups ignore case; deleted rows are never returned.
     */
    public static LocalStorageFile getFileByPath(PathItem pathItem) {
        String path = pathItem.getRelativePath().toLowerCase(Locale.getDefault());
        return getStorageFileFromQuery(Query.FILE_FROM_PATH, path);
    }

    /**
     * Returns one non-deleted row with this hash, or null; among several matches SQLite picks
     * which comes first.
     */
    public static LocalStorageFile getFileByMd5(String md5) {
        return getStorageFileFromQuery(Query.FILE_FROM_MD5, md5);
    }

    public static LocalStorageFile getFileBySha1(String sha1) {
        return getStorageFileFromQuery(Query.FILE_FROM_SHA1, sha1);
    }

    /**
     * Stores a new record for a path and replaces any live record already there; a deleted input
     * is ignored. The old record is tombstoned or removed by deleteStorageFile before the insert,
     * so the path then resolves to the new record.
     */
    public static void insertStorageFile(StorageFile storageFile) {
        if(storageFile.isDeleted()) return;
        LocalStorageFile existingFile = getFileByPath(storageFile.getPathItem());
        if (existingFile != null) deleteStorageFile(existingFile, getDb());
        getDb().insert(StorageTable.TABLE_NAME, null, getConentValues(storageFile));
    }

    /**
     * Inserts only when no live record exists at the same path and returns whichever record now
     * represents the path, or null for a deleted input. The argument is cast to LocalStorageFile
     * on the insert branch, so callers must pass that subclass.
     */
    public static LocalStorageFile insertStorageFileIfNotExist(StorageFile storageFile) {
        if(storageFile.isDeleted()) return null;
        LocalStorageFile existingFile = getFileByPath(storageFile.getPathItem());
        if (existingFile == null) {
            getDb().insert(StorageTable.TABLE_NAME, null, getConentValues(storageFile));
            return (LocalStorageFile)storageFile;
        } else {
            return existingFile;
        }
    }

    /**
     * Writes a record back by its id. Another live record at the same path with a different id is
     * deleted first so the path stays unique; then a deleted input is tombstoned or removed, and
     * anything else overwrites its row.
     */
    public static void updateStorageFile(StorageFile storageFile) {
        LocalStorageFile existingFile = getFileByPath(storageFile.getPathItem());
        if (existingFile != null && !existingFile.getId().equals(storageFile.getId())) {
            deleteStorageFile(existingFile, getDb());
        }
        if(storageFile.isDeleted()){
            deleteStorageFile(storageFile, getDb());
        } else {
            getDb().update(StorageTable.TABLE_NAME, getConentValues(storageFile), Query.WHERE_ID, new String[]{storageFile.getId()});
        }
    }

    /**
     * Applies a server acknowledgement: it stores the new revision and clears the modified flag so
     * the row drops out of the unsynced queries. A response whose id matches no row changes
     * nothing.
     */
    public static void updateFromServer(FileResponse response) {
        ContentValues values = new ContentValues();
        values.put(StorageTable.REVISION, response.getNewRevision());
        values.put(StorageTable.MODIFIED, 0);
        getDb().update(StorageTable.TABLE_NAME, values, Query.WHERE_ID, new String[]{response.getId()});
    }

    /**
     * Applies each response in list order, one update per entry; an empty list does nothing.
     */
    public static void updateFromServer(List<FileResponse> fileBatchReponse) {
        for(FileResponse response : fileBatchReponse){
            updateFromServer(response);
        }
    }

    private static MelravelSQLDatabase getDb(){
        return DatabaseConnectionManager.getConnectionTo(DATABASE_NAME);
    }

    /**
     * Overwrites the row with this id from server metadata, using the same column mapping as local
     * writes.
     */
    public static void updateFromServer(StorageFile metadata) {
        getDb().update(StorageTable.TABLE_NAME, getConentValues(metadata), Query.WHERE_ID, new String[]{metadata.getId()});
    }

    /**
     * Unlike insertStorageFile, this neither checks for an existing record at the path nor skips
     * deleted records.
     */
    public static void insertFromServer(StorageFile metadata) {
        getDb().insert(StorageTable.TABLE_NAME, null, getConentValues(metadata));
    }

    /**
     * Hard-deletes every row at the same lower-case path whose id differs from this record,
     * tombstones included, without marking anything modified.
     */
    public static void deleteConflicts(StorageFile metadata) {
        getDb().delete(StorageTable.TABLE_NAME, Query.WHERE_CONFLICT, new String[]{metadata.getId(), metadata.getLowerPath()});
    }

    /**
     * Reads every row of the cursor into LocalStorageFile objects and closes the cursor; an empty
     * result gives an empty list.
     */
    private static List<LocalStorageFile> getStorageFileListFromQuery(String query, MelravelSQLDatabase db){
        Cursor cursor = db.rawQuery(query);
        List<LocalStorageFile> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(getStorageFileFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the first column of the first row as a long, or 0 when the query yields no rows.
     */
    private static long getCountFromQuery(String countQuery) {
        Cursor cursor = getDb().rawQuery(countQuery, new String[]{});
        long count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Binds the one argument, maps only the first row and returns null when nothing matches.
     */
    private static LocalStorageFile getStorageFileFromQuery(String query, String id){
        Cursor cursor = getDb().rawQuery(query, new String[]{id});
        LocalStorageFile storageFile = null;
        if(cursor.moveToFirst()) {
            storageFile = getStorageFileFromCursor(cursor);
        }
        cursor.close();
        return storageFile;
    }

    private static LocalStorageFile getStorageFileFromCursor(Cursor cursor){
        LocalStorageFile metadata = new LocalStorageFile();
        metadata.setId(cursor.getString(cursor.getColumnIndexOrThrow(StorageTable.ID)));
        metadata.setPathItem(cursor.getString(cursor.getColumnIndexOrThrow(StorageTable.PATH)));
        metadata.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(StorageTable.DELETED)) == 1);
        metadata.setRevisionTime(cursor.getLong(cursor.getColumnIndexOrThrow(StorageTable.MODIFIED_DATE)));
        metadata.setRevision(cursor.getLong(cursor.getColumnIndexOrThrow(StorageTable.REVISION)));
        // Tombstone rows skip the hash, size and content type columns, so deleted records come
        // back without them.
        if(!metadata.isDeleted()) {
            metadata.setMd5Hex(cursor.getString(cursor.getColumnIndexOrThrow(StorageTable.MD5)));
            metadata.setSha1Hex(cursor.getString(cursor.getColumnIndexOrThrow(StorageTable.SHA1)));
            metadata.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(StorageTable.SIZE)));
            metadata.setContentType(cursor.getString(cursor.getColumnIndexOrThrow(StorageTable.CONTENT_TYPE)));
        }
        return metadata;

    }

    /**
     * Builds the column map shared by inserts and updates. The lower-case path comes from
     * getLowerPath, while the path lookup lower-cases the relative path itself.
     */
    private static ContentValues getConentValues(StorageFile metadata){
        ContentValues values = new ContentValues();
        values.put(StorageTable.ID, metadata.getId());
        values.put(StorageTable.PATH, metadata.getPathItem().getRelativePath());
        values.put(StorageTable.PATH_LOWER_CASE, metadata.getLowerPath());
        values.put(StorageTable.MD5, metadata.getMd5Hex());
        values.put(StorageTable.SHA1, metadata.getSha1Hex());
        values.put(StorageTable.MODIFIED_DATE, metadata.getRevisionTime());
        values.put(StorageTable.MODIFIED, metadata.isModified());
        values.put(StorageTable.DELETED, metadata.isDeleted());
        values.put(StorageTable.SIZE, metadata.getSize());
        values.put(StorageTable.CONTENT_TYPE, metadata.getContentType());
        // Revision is left out for never-synced records, so an insert leaves the column null and
        // an update keeps the revision the row already held. Example: revision 0 writes no
        // revision, while revision 7 writes 7.
        if (hasSyncedWithWhale(metadata)) {
            values.put(StorageTable.REVISION, metadata.getRevision());
        }
        return values;
    }

    private static void deleteStorageFile(StorageFile storageFile, MelravelSQLDatabase melravelSQLDatabase){
        // A synced record becomes a tombstone, with deleted set, the timestamp refreshed and
        // modified set, so it appears among the unsynced rows. Example: a record with revision 5
        // keeps its row with deleted = 1 and modified = 1, while one with revision 0 loses its
        // row.
        if (hasSyncedWithWhale(storageFile)) {
            ContentValues values = new ContentValues();
            values.put(StorageTable.DELETED, true);
            values.put(StorageTable.MODIFIED_DATE, System.currentTimeMillis());
            values.put(StorageTable.MODIFIED, 1);
            melravelSQLDatabase.update(StorageTable.TABLE_NAME, values, Query.WHERE_ID, new String[]{storageFile.getId()});
        } else {
            melravelSQLDatabase.delete(StorageTable.TABLE_NAME, Query.WHERE_ID, new String[]{storageFile.getId()});
        }
    }

    /**
     * Same rule as LocalStorageFile.hasSyncedWithWhale, applied to any StorageFile.
     */
    private static boolean hasSyncedWithWhale(StorageFile storageFile) {
        return storageFile.getRevision() > 0;
    }

    /**
     * Table and column names shared by the queries and the helper.
     */
    private static class StorageTable {
        static final String TABLE_NAME = "storage_table";
        static final String TABLE_NAME_TMP = "storage_table_tmp";
        static final String ID = "id";
        static final String PATH = "path";
        static final String PATH_LOWER_CASE = "path_lower_case";
        static final String MD5 = "md5";
        static final String SHA1 = "sha1";
        static final String MODIFIED_DATE = "modified_date";
        static final String REVISION = "revision";
        static final String DELETED = "deleted";
        static final String MODIFIED = "modified";
        static final String CONTENT_TYPE = "content_type";
        static final String SIZE = "size";
    }

    /**
     * Creates and upgrades the database file, taking its context from RootProject when
     * constructed.
     */
    private static class StorageDbHelper extends SQLiteOpenHelper {

        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
         * oldVersion.
         */
        private static final int DATABASE_VERSION = 4;

        public StorageDbHelper() {
            super(RootProject.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Fresh installs get the full current schema directly, so none of the upgrade steps run.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Query.SQL_CREATE_NEW_STORAGE_TABLE);
        }

        /**
         * The upgrade steps add up and run in order: a database at version 1 runs all three, while
         * one at version 3 runs only the table rebuild.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            MelravelSQLDatabase melravelSQLDatabase = new MelravelSQLDatabase(sqLiteDatabase, "StorageDbUpgrade");
            if (oldVersion < 2) {
                // Drop deleted items that never got a revision from the server.
                melravelSQLDatabase.delete(
                        StorageTable.TABLE_NAME,
                        StorageTable.DELETED + " = 1 and " + StorageTable.REVISION + " is null",
                        null);
            }

            if (oldVersion < 3) {
                // Remove duplicate non-deleted paths, keeping the first of each path.
                List<LocalStorageFile> files = getStorageFileListFromQuery("select *, null as sha1, null as size, null as content_type from storage_table where path in (select path from storage_table group by path, deleted having count(path) > 1 and deleted=0) and deleted=0 order by path", sqLiteDatabase);
                String lastLowerPath = null;
                if (files != null) {
                    for (LocalStorageFile f : files) {
                        // The first row of each group only records its lower-case path; any
                        // following row with the same lower-case path is deleted.
                        if (f.getLowerPath().equals(lastLowerPath)) {
                            deleteStorageFile(f, melravelSQLDatabase);
                        } else {
                            lastLowerPath = f.getLowerPath();
                        }
                    }
                }
            }

            // Rebuilds the table to add the sha1, content type and size columns, all inside one
            // transaction.
            if (oldVersion < 4) {
                sqLiteDatabase.beginTransaction();
                try {

                    // Renaming first frees the table name so the new schema can be created under
                    // it.
                    sqLiteDatabase.execSQL(Query.SQL_RENAME_STORAGE_TABLE_TO_TEMP_TABLE);

                    sqLiteDatabase.execSQL(Query.SQL_CREATE_NEW_STORAGE_TABLE);

                    sqLiteDatabase.execSQL(Query.SQL_COPY_DATA_TO_NEW_STORAGE_TABLE);

                    // Runs after the copy and before the drop, while the new table already holds
                    // the rows.
                    updateValuesInNewColumns(sqLiteDatabase);

                    sqLiteDatabase.execSQL(Query.SQL_DROP_TEMP_TABLE);

                    sqLiteDatabase.setTransactionSuccessful();
                }
                catch (SQLException e) {
                    Logg.exception(e, "StorageDb: Error when upgrading database: " + e.toString());
                }
                finally {
                    sqLiteDatabase.endTransaction();
                }

            }
        }

        /**
         * For each non-deleted row, reads the file on disk at its absolute path and stores its
         * SHA-1, content type and length; deleted rows keep null values.
         */
        private void updateValuesInNewColumns(SQLiteDatabase db) {
            for (LocalStorageFile localStorageFile : getStorageFileListFromQuery(Query.ALL_EXISTING_FILES, db)) {
                File file = new File(localStorageFile.getPathItem().getAbsolutePath());
                localStorageFile.setSha1Hex(FileUtil.getSHA1(file));
                localStorageFile.setContentType(FileUtil.getContentType(file));
                localStorageFile.setSize(file.length());
                String[] args = {localStorageFile.getId()};
                ContentValues values = new ContentValues();
                values.put(StorageTable.SHA1, localStorageFile.getSha1Hex());
                values.put(StorageTable.CONTENT_TYPE, localStorageFile.getContentType());
                values.put(StorageTable.SIZE, localStorageFile.getSize());
                db.update(StorageTable.TABLE_NAME, values, Query.WHERE_ID, args);
            }
        }

        /**
         * Same reading as the outer list helper, but on the SQLiteDatabase given to the helper
         * callbacks and with no bound arguments.
         */
        private List<LocalStorageFile> getStorageFileListFromQuery(String query, SQLiteDatabase sqLiteDatabase) {
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[0]);
            List<LocalStorageFile> files = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    files.add(getStorageFileFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return files;
        }
    }
}
