/*
 * Keeps static maps from an identifier to its open helper and to one cached writable connection. A
 * helper must be registered before getConnectionTo can open anything, and closeConnectionTo drops
 * the cached connection so the next get reopens it.
 */
package com.melravel.handicalendar.common.helpers;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseConnectionManager {

    private static Map<String, SQLiteOpenHelper> mConnectionOpeners = new HashMap<>();
    private static Map<String, MelravelSQLDatabase> mDatabaseConnections = new HashMap<>();

    public static void registerConnectionOpener(SQLiteOpenHelper opener, String identifier) {
        // A second registration replaces the helper, but a connection already cached under that
        // identifier stays in use.
        mConnectionOpeners.put(identifier, opener);
    }

    public static MelravelSQLDatabase getConnectionTo(String identifier) {
        if(!mDatabaseConnections.containsKey(identifier)) {
            SQLiteOpenHelper opener = mConnectionOpeners.get(identifier);
            // Nothing is cached on a miss, so a later registration still works.
            if (opener == null) return null;
            MelravelSQLDatabase db = new MelravelSQLDatabase(opener.getWritableDatabase(), identifier);
            mDatabaseConnections.put(identifier, db);
        }
        return mDatabaseConnections.get(identifier);
    }

    public static void closeConnectionTo(String identifier) {
        MelravelSQLDatabase db = mDatabaseConnections.remove(identifier);
        if (db != null) {
            db.close();
        }
    }
}
