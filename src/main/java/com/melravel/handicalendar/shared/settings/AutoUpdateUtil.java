/*
 * Asks a remote version endpoint whether a newer app build exists and records the answer in two
 * preferences, update-available and update-noticed. checkForPendingUpdates builds the request URL,
 * downloads it through FileDownloader, parses the JSON into VersionData and compares version
 * codes. A newer online build sets available to true and noticed to false, and any other outcome
 * resets both flags. The class also hashes files with MD5 into lowercase hex.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.net.FileDownloader;
import com.melravel.handicalendar.shared.util.ConfigPreferences;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class AutoUpdateUtil {
    /**
     * The placeholders are filled in order with the id from HandiUtil.getAcraId, the device
     * language code and the installed version name.
     */
    private static final String UPDATE_VERSION_URL = "http://www.updates.example/h5-version/version.php?v=%s&lang=%s&from=%s";
    private static final String UPDATE_SETTINGS_URL = "http://setup.example/setupfiles/?v=%s&lang=%s&from=%s";
    
    /**
     * Returns true unconditionally, so the early return in checkForPendingUpdates is not taken
     * with this code.
     */
    public static boolean canGetUpdates() {
        return true;
    }
    
    public static void checkForPendingUpdates(final Context context) {
        if (!AutoUpdateUtil.canGetUpdates()) {
            Logg.d("AutoUpdateUtil: old version stopped from checking for updates");
            return;
        }

        // Only one request is queued, which is why the callback reads the result at index 0.
        FileDownloader.FileDownloadInfo info = FileDownloader.FileDownloadInfo.downloadData(getHandiVersionUrl(context));

        FileDownloader.DownloadClient dLClient = new FileDownloader.DownloadClient() {
            @Override
            public void downloadCompleted(boolean success, boolean connected, List<FileDownloader.FileDownloadInfo> fileDownloadInfos) {
                // A failed download, JSON that yields no VersionData and an online build that is
                // not newer all fall back to resetUpdateConfiguration. The connected flag is not
                // consulted.
                if (success) {
                    VersionData versionData = getVersionData(fileDownloadInfos.get(0).getResult(), context);
                    if (versionData != null && versionData.isOnlineVersionNewer()) {
                        ConfigPreferences prefs = new ConfigPreferences(context);
                        SharedPreferences.Editor editor = prefs.getEditor();
                        editor.putBoolean(context.getString(R.string.setting_update_available), true);
                        editor.putBoolean(context.getString(R.string.setting_update_available_noticed), false);
                        editor.commit();
                    } else {
                        resetUpdateConfiguration(context);
                    }
                } else {
                    resetUpdateConfiguration(context);
                }
            }
        };

        FileDownloader.downloadFile(info, dLClient);
    }

    /**
     * Writes only when the state differs from the reset state of available false and noticed true,
     * which avoids a needless commit. Missing keys read as noticed true and available false, so a
     * fresh install writes nothing.
     */
    public static void resetUpdateConfiguration(Context context) {
        ConfigPreferences prefs = new ConfigPreferences(context);
        boolean updateNoticed = prefs.getBoolean(R.string.setting_update_available_noticed, true);
        boolean updateAvailable = prefs.getBoolean(R.string.setting_update_available, false);
        if(!updateNoticed || updateAvailable)
        {
            SharedPreferences.Editor editor = prefs.getEditor();
            editor.putBoolean(context.getString(R.string.setting_update_available), false);
            editor.putBoolean(context.getString(R.string.setting_update_available_noticed), true);
            editor.commit();
        }
    }

    public static String getHandiVersionUrl(Context context) {
        // Example: with language "en" and version name "2.1", the query ends "&lang=en&from=2.1".
        // If the version lookup fails, String.format inserts "null".
        return String.format(UPDATE_VERSION_URL, HandiUtil.getAcraId(), Locale.getDefault().getLanguage(), getVersionName(context));
    }

    /**
     * Gson maps JSON keys to the field names, so the payload must use keys such as "mVersionCode"
     * and "mFilePath". Gson returns null for empty input, which leads to the early null return.
     * loadLocalVerison must run before isOnlineVersionNewer and overwrites any local fields the
     * JSON set.
     */
    public static VersionData getVersionData(String jsonString, Context context) {
        VersionData r = null;
        try {
            Gson g = new Gson();
            r = g.fromJson(jsonString, VersionData.class);
            if (r == null) {
                Logg.d("getVersionData: g.fromJson returned null. versionJson: " + r);
                return null;
            }

            r.loadLocalVerison(context);
        } catch (JsonParseException e) {
            Logg.exception(e, "jsonString: \"" + jsonString + "\"");
            return null;
        }
        return r;
    }

    /**
     * Reads only the available flag and ignores whether the update was noticed.
     */
    public static boolean hasPendingUpdates(Context context) {
        ConfigPreferences prefs = new ConfigPreferences(context);
        return prefs.getBoolean(R.string.setting_update_available, false);
    }

    /**
     * Returns null if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logg.exception(e);
        }
        return version;
    }

    /**
     * Reads the file in 1024-byte chunks, so any file size works. Returns null if the file cannot
     * be read or MD5 is unavailable, and the finally block closes the stream in both cases.
     */
    public static String getMD5Checksum(String filename) {
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            byte[] digest = md.digest();
            return md5ByteToString(digest);
        } catch (IOException e) {
            Logg.exception(e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logg.exception(e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logg.exception(e);
            }
        }
    }

    /**
     * Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to leave a
     * zero-padded pair. Example: 0x0A becomes 10+256=266, which is "10a" and then "0a". A byte of
     * -1 masks to 255, giving 511, which is "1ff" and then "ff".
     */
    public static String md5ByteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
