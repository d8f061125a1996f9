/*
 * Keeps the Whale login state in ConfigSettings, plus a static flag that marks a sync in progress.
 * A user counts as logged in only with a non-empty auth token and a license end date that has not
 * passed. Clearing credentials wipes the settings but writes back the client id, push registration
 * id, last user name and messages. It then resets sync status and deletes databases and local
 * files, except voice data. Changing the server URL stores it and then resets both application
 * components.
 */
package com.melravel.handicalendar.whale2;

import static com.melravel.handicalendar.common.settings.ConfigSettings.MESSAGES;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_CLIENT_ID;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_LICENSE_END_DATE;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_PREVIOUS_USER_NAME;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_PUSH_REG_ID;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_SERVER_BASE;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_USER_NAME;
import static com.melravel.handicalendar.common.settings.ConfigSettings.WHALE_X_AUTH_TOKEN;
import static com.melravel.handicalendar.common.settings.ConfigSettings.clear;

import android.text.TextUtils;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.DatabaseUtil;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.path.LocalPathHandler;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus;

import java.io.File;

public class WhaleUserData {

    /**
     * Read and written only through the synchronized static accessors below. They lock on the
     * class, so each thread sees the latest value.
     */
    private static boolean mWaitingForSyncComplete;

    public synchronized static boolean isSyncing() {
        return mWaitingForSyncComplete;
    }
    
    public synchronized static void setIsSyncing(boolean isSyncing) {
        mWaitingForSyncComplete = isSyncing;
    }

    public static boolean shouldSync() {
        return isLoggedIn() && !hasExpiredLicense();
    }

    /**
     * A non-empty token with a license end date in the past yields false, the same as an empty
     * token.
     */
    public static boolean isLoggedIn() {
        if (TextUtils.isEmpty(WHALE_X_AUTH_TOKEN.get())) {
            return false;
        } else {
            return !hasExpiredLicense();
        }
    }

    public static boolean hasExpiredLicense() {
        // Compares against epoch milliseconds. An end date exactly equal to the current time still
        // counts as valid, because the test is strict.
        return WHALE_LICENSE_END_DATE.get() < System.currentTimeMillis();
    }

    public static void clearCredentialsAndUserData() {
        // These values are captured before clear() so they can be written back after it.
        String pushRegId = WHALE_PUSH_REG_ID.get();
        String clientId = WHALE_CLIENT_ID.get();

        String userName = WHALE_USER_NAME.get();
        String[] messages = MESSAGES.get();

        clear();

        // save for later
        WHALE_CLIENT_ID.set(clientId);
        WHALE_PUSH_REG_ID.set(pushRegId);

        // The current user name is saved as the previous one and is not itself restored.
        WHALE_PREVIOUS_USER_NAME.set(userName);
        MESSAGES.set(messages);

        // Sync status is reset before local data is deleted.
        WhaleSyncStatus.clearSyncStatusAndSave();
        
        clearDatabasesAndFilesFromPreviousLogin();
    }

    public static String getWhaleUrl() {
        return WHALE_SERVER_BASE.get();
    }

    public static void setWhaleUrl(String url) {
        WHALE_SERVER_BASE.set(url);
        // The URL is stored first, so anything these resets rebuild reads the new server base.
        RootApplication.resetHandiCalendarComponent();
        RootProject.resetWhaleComponent();
    }

    public static HandiDate getLicenseExpirationDate() {
        return new HandiDate(WHALE_LICENSE_END_DATE.get());
    }

    private static void deleteAllLocalDataButVoices(File f) {
        // The trailing slash is stripped from the voices path so it matches a directory's absolute
        // path, which has none; for example, "a/voices/" becomes "a/voices". Matching directories
        // are never descended into.
        if (f.isDirectory()&& !f.getAbsolutePath().contains(HandiUtil.getVoicesRelativePath().replaceAll("/$", ""))) {
            File[] files = f.listFiles();
            for (File child : files) {
                deleteAllLocalDataButVoices(child);
            }
        }
        // For a matching directory this delete fails while the directory still holds files,
        // because File.delete removes only empty directories. Its parent directories survive for
        // the same reason.
        f.delete();
    }
    
    private static void clearDatabasesAndFilesFromPreviousLogin() {
        // Databases are dropped before the files under the local base path are removed.
        DatabaseUtil.deleteAllDatabases();
        deleteAllLocalDataButVoices(new File(LocalPathHandler.getLocalBasePath()));
    }
}
