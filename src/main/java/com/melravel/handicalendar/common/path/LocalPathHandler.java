/*
 * Does the same conversions as AppPathHandler, but against a separate local base path that is set
 * on its own and also falls back to PathHandler's base path when unset or empty.
 */
package com.melravel.handicalendar.common.path;

import android.text.TextUtils;

public class LocalPathHandler {
    private static String mLocalBasePath;

    public static String getLocalBasePath() {
        if (TextUtils.isEmpty(mLocalBasePath))
            return PathHandler.getBasePath();
        return mLocalBasePath;
    }

    public static String relativeOrUriToAbsolute(String relativeOrUri) {
        if (!TextUtils.isEmpty(relativeOrUri)) {
            if (PathHandler.isPathUri(relativeOrUri)) {
                return PathHandler.uriToAbsolute(relativeOrUri);
            }

            return PathHandler.combineWithBasePath(relativeOrUri, LocalPathHandler.getLocalBasePath());
        }

        return relativeOrUri;
    }

    public static String absoluteToRelativeOrUri(String absoluteOrUri) {
        if (!TextUtils.isEmpty(absoluteOrUri)) {
            if (PathHandler.isInStorageDrive(absoluteOrUri, getLocalBasePath())) {
                String relativePath = absoluteOrUri.substring(getLocalBasePath().length());
                if (relativePath.startsWith("/")) {
                    return relativePath;
                } else {
                    return "/" + relativePath;
                }
            }

            return PathHandler.tryToResolveAbsolutePath(absoluteOrUri, getLocalBasePath());
        }

        return absoluteOrUri;
    }

    /**
     * Null or empty makes getLocalBasePath use PathHandler's base path again.
     */
    public static void setLocalPath(String localPath) {
        LocalPathHandler.mLocalBasePath = localPath;
    }
}
