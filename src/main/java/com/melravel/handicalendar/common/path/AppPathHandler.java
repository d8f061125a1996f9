package com.melravel.handicalendar.common.path;

import android.text.TextUtils;

public class AppPathHandler {

    private static String mAppBasePath;

    public static String getAppBasePath() {
        if (TextUtils.isEmpty(mAppBasePath)) {
            return PathHandler.getBasePath();
        }
        return mAppBasePath;
    }

    public static String relativeOrUriToAbsolute(String relativeOrUri) {
        if (!TextUtils.isEmpty(relativeOrUri)) {
            if (PathHandler.isPathUri(relativeOrUri)) {
                return PathHandler.uriToAbsolute(relativeOrUri);
            }

            return PathHandler.combineWithBasePath(relativeOrUri, getAppBasePath());
        }

        return relativeOrUri;
    }


    /**
     * With base "/sdcard/app", "/sdcard/app/img/a.jpg" becomes "/img/a.jpg", and the slash check
     * gives the same result for a base ending in "/". Null or empty input is returned unchanged.
     */
    public static String absoluteToRelativeOrUri(String absolutePath) {
        if(!TextUtils.isEmpty(absolutePath)) {
            if (PathHandler.isInStorageDrive(absolutePath, getAppBasePath())) {
                String relativePath = absolutePath.substring(getAppBasePath().length());
                if (relativePath.startsWith("/")) {
                    return relativePath;
                } else {
                    return "/" + relativePath;
                }
            }
            return PathHandler.tryToResolveAbsolutePath(absolutePath, getAppBasePath());
        }
        return absolutePath;
    }

    /**
     * Null or an empty string restores the PathHandler fallback.
     */
    public static void setAppPath(String appPath) {
        AppPathHandler.mAppBasePath = appPath;
    }
}
