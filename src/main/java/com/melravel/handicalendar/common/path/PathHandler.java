package com.melravel.handicalendar.common.path;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.melravel.handicalendar.common.log.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class PathHandler {

    public interface BasePathProvider {
        String getBasePath();
    }

    private static BasePathProvider mBasePathProvider;
    /**
     * Lowercase folder markers searched for in outside paths. They are tried in this order, and
     * the first one whose file exists under the base path wins.
     */
    private static final String[] POSSIBLE_SYMLINK_FOLDERS = new String[]{"/handi/", "/dcim/", "/messaging/"};
    private static final String ABSOLUTE_URI = "absolute://";

    /**
     * The provider is asked on every call, so it may return a changing path.
     */
    public static String getBasePath() {
        if (mBasePathProvider != null) {
            return mBasePathProvider.getBasePath();
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * False until setBasePathProvider has been given a provider; getBasePath still answers before
     * then, from external storage.
     */
    public static boolean isBasePathReady() {
        return mBasePathProvider != null;
    }

    public static String relativeOrUriToAbsolute(String relativeOrUri) {
        if (!TextUtils.isEmpty(relativeOrUri)) {
            if (isPathUri(relativeOrUri)) {
                return uriToAbsolute(relativeOrUri);
            }

            return combineWithBasePath(relativeOrUri, getBasePath());
        }

        return relativeOrUri;
    }

    /**
     * Uses the current base path for both the prefix test and the cut: base "/storage/emulated/0"
     * turns "/storage/emulated/0/handi/a.jpg" into "/handi/a.jpg".
     */
    public static String absoluteToRelativeOrUri(String absoluteOrUri) {
        if (!TextUtils.isEmpty(absoluteOrUri)) {
            if (isInStorageDrive(absoluteOrUri, null)) {
                String relativePath = absoluteOrUri.substring(getBasePath().length());
                if (relativePath.startsWith("/")) {
                    return relativePath;
                } else {
                    return "/" + relativePath;
                }
            }

            return tryToResolveAbsolutePath(absoluteOrUri, null);
        }

        return absoluteOrUri;
    }

    /**
     * Returns the absolute path of the copy, or null when the name lookup or the copy throws. If
     * the resolver returns no input stream, an empty file is still created and its path returned.
     * An existing cache file with the same name is overwritten.
     */
    public static String copyImageToCacheDir(Context context, Uri uri) {
        File destinationFile;
        try {
            String destinationFileName = getFileName(context, uri);
            destinationFile = new File(context.getCacheDir(), destinationFileName);
        } catch (Exception e) {
            Logg.exception(e);
            return null;
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
            if (inputStream != null) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            Logg.exception(e);
            return null;
        }
        return destinationFile.getAbsolutePath();
    }

    /**
     * The display name is cut to its last path element so the copy stays inside the cache folder.
     * A missing or empty name, "." or ".." falls back to "temp_file".
     */
    private static String getFileName(Context context, Uri uri) {
        String result = "temp_file";
        // A null cursor, an empty result or a missing display-name column keeps the "temp_file"
        // default.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if(cursor != null && cursor.moveToFirst()) {
                int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayNameIndex != -1) {
                    result = cursor.getString(displayNameIndex);
                }
            }
        }
        String name = result == null ? "" : new File(result).getName();
        result = name.isEmpty() || name.equals(".") || name.equals("..") ? "temp_file" : name;
        return result;
    }

    /**
     * A plain string prefix test. A null or empty basePath means the current base path, and a null
     * absolutePath gives false.
     */
    public static boolean isInStorageDrive(String absolutePath, String basePath) {
        if(TextUtils.isEmpty(basePath)) {
            basePath = getBasePath();
        }
        return absolutePath != null && absolutePath.startsWith(basePath);
    }

    /**
     * Joins with exactly one slash at the seam: "/sdcard" + "a.jpg" and "/sdcard/" + "/a.jpg" both
     * give "/sdcard/a.jpg", and a single slash on either side is kept as it is.
     */
    public static String combineWithBasePath(String relativePath, String basePath) {
        boolean basePathEndsWithSlash = basePath.endsWith("/");
        boolean relativePathStartsWithSlash = relativePath.startsWith("/");

        if (!basePathEndsWithSlash && !relativePathStartsWithSlash) {
            return basePath + "/" + relativePath;
        }

        if (basePathEndsWithSlash && relativePathStartsWithSlash) {
            return basePath + relativePath.substring(1);
        }

        return basePath + relativePath;
    }

    public static String uriToAbsolute(String uri) {
        return uri.substring(ABSOLUTE_URI.length());
    }

    public static boolean isPathUri(String path) {
        return path.startsWith(ABSOLUTE_URI);
    }

    /**
     * A path such as "/mnt/media/Handi/file.jpg" matches "/handi/" and yields "/Handi/file.jpg" if
     * that path exists under the base.
     */
    public static String tryToResolveAbsolutePath(String outsidePath, String basePath) {

        // Check if it points to somewhere else but has something from a possible base path

        if(TextUtils.isEmpty(basePath)) {
            basePath = getBasePath();
        }

        // Only the search ignores case; the returned part is cut from the original path, so its
        // casing is kept.
        String compare = outsidePath.toLowerCase(Locale.getDefault());

        for (String possibleFolder : POSSIBLE_SYMLINK_FOLDERS) {
            int index = compare.indexOf(possibleFolder);
            if (index > -1) {
                String partialPath = outsidePath.substring(index); // Get e.g. "/handi/file.jpg"
                File resolvedFile = new File(combineWithBasePath(partialPath, basePath));
                if (resolvedFile.exists()) {
                    return partialPath;
                }
            }
        }

        // No marker led to an existing file, so the path is kept absolute with the marker prefix.
        Logg.d("PathHandler: Path \"" + outsidePath + "\" is outside base path \"" + basePath + "\"");
        return ABSOLUTE_URI + outsidePath;
    }

    /**
     * Passing null makes getBasePath fall back to the external storage root again and
     * isBasePathReady return false.
     */
    public static void setBasePathProvider(BasePathProvider provider) {
        PathHandler.mBasePathProvider = provider;
    }

}
