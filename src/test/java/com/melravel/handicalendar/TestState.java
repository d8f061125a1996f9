package com.melravel.handicalendar;

import android.database.sqlite.SQLiteDatabase;

import com.melravel.handicalendar.common.helpers.DatabaseConnectionManager;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus;
import com.melravel.standin.WhaleStandInServer;

import java.io.File;
import java.io.IOException;

/**
 * The stored login state of a logged-in user (SERVER.md §1.4), which tests seed themselves to start
 * behind the login and licence check. The app's own code never writes it this way.
 */
public final class TestState {

    public static final long OWNER_ID = 42L;
    public static final String PASSWORD = "secret";
    private static WhaleStandInServer sServer;

    private TestState() {
    }

    /** Logged in with a licence that ends in a year; serverBase may be null to keep the default. */
    public static void seedLoggedIn(String serverBase) {
        ConfigSettings.getEditor()
                .add(ConfigSettings.WHALE_AUTHENTICATED, true)
                .add(ConfigSettings.WHALE_LICENSE_END_DATE, System.currentTimeMillis() + 365L * 24 * 3600 * 1000)
                .add(ConfigSettings.WHALE_X_AUTH_TOKEN, "token-1")
                .add(ConfigSettings.WHALE_RENEW_TOKEN, "renew-1")
                .add(ConfigSettings.WHALE_OWNER_ID, OWNER_ID)
                .add(ConfigSettings.WHALE_USER_NAME, "anna")
                .add(ConfigSettings.WHALE_PUSH_REG_ID, "push-1")
                .write();
        if (serverBase != null) {
            ConfigSettings.WHALE_SERVER_BASE.set(serverBase);
        }
    }

    /**
     * A fresh install talking to the stand-in server (user "anna", PASSWORD), emptied, with the app's
     * server base and other hosts pointed at it. One server serves every test of this class loader,
     * because the app's monitor check keeps the first server URL it sees (SERVER.md §1.1).
     */
    public static WhaleStandInServer server() throws IOException {
        if (sServer == null) {
            sServer = new WhaleStandInServer("anna", PASSWORD).start(0);
        }
        sServer.reset();
        forgetEarlierTests();
        WhaleUserData.setWhaleUrl(sServer.getUrl());
        ConfigSettings.getEditor()
                .add(ConfigSettings.VOICES_INDEX_URL, sServer.getUrl() + "/systemfiles2/")
                .add(ConfigSettings.LOG_UPLOAD_URL, sServer.getUrl() + "/dev/logging/push-upload.php")
                .add(ConfigSettings.CONNECTIVITY_CHECK_URL, sServer.getUrl() + "/generate_204")
                .write();
        return sServer;
    }

    /**
     * The app keeps its settings store, sync state and database connections in static fields, which
     * outlive the Application of an earlier test in this class loader: start again from empty ones.
     */
    public static void forgetEarlierTests() {
        ConfigSettings.clear();
        WhaleSyncStatus.clearSyncStatusAndSave();
        WhaleUserData.setIsSyncing(false);
        for (String name : new String[] {"data_item_db", "handi_calendar", "storage_db"}) {
            MelravelSQLDatabase db = DatabaseConnectionManager.getConnectionTo(name);
            if (db != null) {
                String path = db.getDb().getPath();
                DatabaseConnectionManager.closeConnectionTo(name);
                SQLiteDatabase.deleteDatabase(new File(path));
            }
        }
    }
}
