/*
 * Holds version information parsed from JSON and, once loadLocalVerison has run, the installed
 * app's version code and name. isOnlineVersionNewer compares the two codes and asserts that the
 * local values were loaded first.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiAssert;

public class VersionData {

    /**
     * -1 means no value. If the package lookup fails, the local code stays -1, so any online code
     * of 0 or more counts as newer.
     */
    private int mVersionCode = -1;
    private String mVersionName = null;
    private String mChangeLog = null;
    private String mFilePath = null;
    private int mLocalVersionCode = -1;
    private String mLocalVersionName = null;
    /**
     * Set even when the lookup fails, so the assert only checks that loadLocalVerison was called.
     */
    private boolean mLocalVersionLoaded;

    public int getOnlineVersionCode() {
        return mVersionCode;
    }

    public String getOnlineVersionName() {
        return mVersionName;
    }

    public String getChangeLog() {
        return mChangeLog;
    }

    public String getFileUrl() {
        return mFilePath;
    }

    public void loadLocalVerison(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mLocalVersionCode = pInfo.versionCode;
            mLocalVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HLog.e(e);
        }

        HLog.l("VersionData: Installed version: " + mLocalVersionCode + ", available version: " + mLocalVersionName);
        mLocalVersionLoaded = true;
    }

    public boolean isOnlineVersionNewer() {
        HandiAssert.isTrue(mLocalVersionLoaded);
        // Only the codes are compared, never the names. Example: local 12 and online 13 give true,
        // and equal codes give false.
        return mLocalVersionCode < mVersionCode;
    }

    public int getLocalVersionCode() {
        return mLocalVersionCode;
    }

    public String getLocalVersionName() {
        return mLocalVersionName;
    }

}
