/*
 * Wraps an SQLiteDatabase, forwards each operation to it and logs the call with the identifier as
 * prefix. Transaction calls and executed compiled statements collect their lines in one buffer,
 * written out as a single log entry at endTransaction. beginTransaction must come first, because
 * the buffer is only created there.
 */
package com.melravel.handicalendar.common.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melravel.handicalendar.common.log.Logg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class MelravelSQLDatabase {
    private final SQLiteDatabase mDb;
    private String mIdentifier;
    private StringBuilder mLogWriter;

    public MelravelSQLDatabase(SQLiteDatabase db, String identifier) {
        mDb = db;
        mIdentifier = identifier;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    /**
     * Runs the query only for its effect: the cursor is moved to its first row and closed, so no
     * rows reach the caller.
     */
    public void performRawQuery(String query, String[] queryData) {
        Cursor cursor = rawQuery(query, queryData);
        cursor.moveToFirst();
        cursor.close();
    }

    public void close() {
        mDb.close();
    }

    public CommonCursor rawQuery(String sql) {
        // An empty array is passed instead of null because logQuery loops over the arguments.
        return rawQuery(sql, new String[0]);
    }

    public CommonCursor rawQuery(String sql, String[] selectionArgs) {
        Cursor realCursor = mDb.rawQuery(sql, selectionArgs);
        CommonCursor commonCursor = new CommonCursor(realCursor);
        // Logging reads the cursor's row count before the cursor is returned.
        logQuery(sql, selectionArgs, commonCursor);
        return commonCursor;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        long id = mDb.insert(table, nullColumnHack, values);
        logInsert(table, nullColumnHack, values, id);
        return id;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rowsAffected = mDb.update(table, values, whereClause, whereArgs);
        logUpdate(table, values, whereClause, whereArgs, rowsAffected);
        return rowsAffected;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int rowsAffected = mDb.delete(table, whereClause, whereArgs);
        logDelete(table, whereClause, whereArgs, rowsAffected);
        return rowsAffected;
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
        Logg.d(mIdentifier + ": db.execSQL(" + sql + ")");
    }

    public void beginTransaction() {
        mDb.beginTransaction();
        // Each call starts a fresh buffer, so an earlier transaction's unwritten lines are
        // dropped.
        mLogWriter = new StringBuilder("Beginning transaction\n");
    }

    public MelravelSQLStatement compileStatement(String sql) {
        return new MelravelSQLStatement(mDb.compileStatement(sql), this, sql);
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
        mLogWriter.append("Transaction was successful\n");
    }

    public void endTransaction() {
        // The buffer is logged before the transaction ends. If the success line is missing,
        // setTransactionSuccessful was not called, and Android rolls the transaction back.
        Logg.d(mIdentifier + ": " + mLogWriter.toString() + "Ending transaction");
        mDb.endTransaction();
    }

    /**
     * Package-private so that compiled statements can add their executed SQL to the current
     * transaction log.
     */
    void addTransactionLog(String log) {
        mLogWriter.append(log).append('\n');
    }

    private void logQuery(String sql, String[] selectionArgs, Cursor cursor) {
        // Only the logged text is changed: each ? is replaced in order by the next argument. For
        // example, "SELECT * FROM t WHERE a=? AND b=?" with ["1","x"] logs as "a=1 AND b=x".
        // quoteReplacement keeps any $ or \ in an argument literal.
        for (String selectionArg : selectionArgs) {
            sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(selectionArg));
        }
        Logg.d(mIdentifier + ": db.rawQuery(\"" + sql + "\") gave " + cursor.getCount() + " results");
    }

    private void logInsert(String table, String nullColumnHack, ContentValues values, long id) {
        Logg.d(mIdentifier + ": db.insert(" + table + ", " + nullColumnHack + ", " + values + ")"
                + " inserted item got id " + id);
    }

    private void logUpdate(String table, ContentValues values, String whereClause, String[] whereArgs, int rowsAffected) {
        Logg.d(mIdentifier + ": db.update(" + table + ", " + values + ", " + whereClause + ", " + Arrays.toString(whereArgs)
                + ") affected " + rowsAffected + " rows");
    }

    private void logDelete(String table, String whereClause, String[] whereArgs, int rowsAffected) {
        Logg.d(mIdentifier + ": db.delete(" + table + ", " + whereClause + ", " + Arrays.toString(whereArgs)
                + ") affected " + rowsAffected + " rows");
    }

    /**
     * Records bound values in the order of the bind calls, not by index. On execute it adds the
     * SQL and those values to the owning database's transaction log, for example "INSERT INTO t
     * VALUES (?,?) [5, null]".
     */
    public static class MelravelSQLStatement {
        private final List<Object> mParameters = new ArrayList<>();
        private final SQLiteStatement mStatement;
        private final MelravelSQLDatabase mDb;
        private final String mSql;

        MelravelSQLStatement(SQLiteStatement statement, MelravelSQLDatabase db, String sql) {
            mStatement = statement;
            mDb = db;
            mSql = sql;
        }

        public void bindDouble(int index, double value) {
            mStatement.bindDouble(index, value);
            mParameters.add(value);
        }

        public void bindLong(int index, long value) {
            mStatement.bindLong(index, value);
            mParameters.add(value);
        }

        public void bindString(int index, String value) {
            // A null string is bound as SQL NULL and recorded as null in the log.
            if (value == null) {
                mStatement.bindNull(index);
            } else {
                mStatement.bindString(index, value);
            }
            mParameters.add(value);
        }

        public void execute() {
            // The log line is added and the list cleared before running, so each reuse of the
            // statement starts with an empty parameter list, and an entry exists even if execute
            // throws.
            mDb.addTransactionLog(mSql + " " + mParameters);
            mParameters.clear();
            mStatement.execute();
        }
    }
}
