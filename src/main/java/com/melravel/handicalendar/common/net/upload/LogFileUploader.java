/*
 * Zips the app's log folder and posts the zip through FilePostUploader to the configured log
 * upload URL, tagged with the app version and named after the device id. createLogZipFile must run
 * first, because it sets the file that getLoggFile returns and uploadFile sends; before that call
 * both see null.
 */
package com.melravel.handicalendar.common.net.upload;

import android.os.Build;
import android.os.Environment;

import com.melravel.handicalendar.common.log.LogWriter;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.utils.ApplicationUtil;
import com.melravel.handicalendar.util.DeviceUtil;
import com.melravel.handicalendar.util.ZipUtil;

import java.io.File;

/**
 * Zips the log folder and posts the zip to the upload path under a name made from the device id.
 */
public class LogFileUploader {

    private static final String LOG_ZIP_FILE = "handicalendar-logs.zip";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String FORM_NAME = "ufile";

    private File mZippedInternalLogs;

    public static String getUploadPath() {
        return ConfigSettings.LOG_UPLOAD_URL.get() + "?version=" + ApplicationUtil.getVersionName();
    }

    public void createLogZipFile() {
        // On Q and later the zip goes under PathHandler's base path, on older systems at the root
        // of external storage. The parent folder is created if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mZippedInternalLogs = new File(PathHandler.getBasePath(), LOG_ZIP_FILE);
        } else {
            mZippedInternalLogs = new File(Environment.getExternalStorageDirectory(), LOG_ZIP_FILE);
        }
        if (!mZippedInternalLogs.getParentFile().exists()) {
            mZippedInternalLogs.getParentFile().mkdirs();
        }

        ZipUtil.zipFolder(LogWriter.getLogFolder(), mZippedInternalLogs);
    }

    public File getLoggFile() {
        return mZippedInternalLogs;
    }

    /**
     * The name the server receives is independent of the local zip name: a device id "abc" is
     * uploaded as "abc.zip".
     */
    public static String getUploadedFileName() {
        return DeviceUtil.getDeviceId() + ".zip";
    }

    public void uploadFile(FilePostUploader.UploadClient client) {
        FilePostUploader.uploadFile(getUploadPath(), mZippedInternalLogs, getUploadedFileName(), FORM_NAME, client);
    }
}
