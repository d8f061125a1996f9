/*
 * Deletes databases by name after closing their cached connections, and replaces a database with a
 * copy of an external file.
 */
package com.melravel.handicalendar.common.helpers;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DatabaseUtil {

    public static void deleteDatabase(String name) {
        // Closing first keeps the connection cache from handing out a connection to a deleted
        // file.
        DatabaseConnectionManager.closeConnectionTo(name);
        boolean deleted = RootProject.getContext().deleteDatabase(name);
        Logg.d("DatabaseUtil: Deleting " + name + ". Successful: " + deleted);
    }

    public static void deleteAllDatabases() {
        String[] databases = RootProject.getContext().databaseList();
        for (String database : databases) {
            deleteDatabase(database);
        }
    }

    public static boolean loadExternalDatabaseFile(File storedDbFile, String newDbName) {
        File dbFile = RootProject.getContext().getDatabasePath(newDbName);
        // The existing database and its cached connection are dropped before copying, so when the
        // copy fails and false is returned, the old data is already gone.
        deleteDatabase(newDbName);

        try {
            FileUtils.copyFile(storedDbFile, dbFile);
        } catch (IOException e) {
            Logg.exception(e, "DatabaseUtil: Failed to load external database");
            return false;
        }
        return true;
    }
}
