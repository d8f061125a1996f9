/*
 * Registers a file in the storage database by path and returns the id of the record that
 * represents it.
 */
package com.melravel.handicalendar.common.storage;

import android.text.TextUtils;

import com.melravel.handicalendar.common.path.PathHandler;

import java.io.File;

public class StorageFileUtil {

    /**
     * Returns null for an empty path or a file that does not exist. The hashes are computed before
     * the database check, and if a record already exists at that path, its id is returned instead
     * of the new one.
     */
    public static String trackFile(String relativeOrUriPath){
        if(shouldTrackPath(relativeOrUriPath)){
            File file = new File(PathHandler.relativeOrUriToAbsolute(relativeOrUriPath));
            if(file.exists()){
                LocalStorageFile newFile = LocalStorageFile.createNewFromFile(file);
                LocalStorageFile localStorageFile = StorageDb.insertStorageFileIfNotExist(newFile);
                if(localStorageFile != null){
                    return localStorageFile.getId();
                }
            }
        }
        return null;
    }

    private static boolean shouldTrackPath(String relativeOrUriPath) {
        return !TextUtils.isEmpty(relativeOrUriPath);
    }
}
