/*
 * Local file record built on StorageFile that can be created from a file on disk and reports
 * whether the server has assigned it a revision.
 */
package com.melravel.handicalendar.common.storage;

import com.melravel.handicalendar.common.path.CbFile;
import com.melravel.handicalendar.common.path.PathItem;
import com.melravel.handicalendar.util.FileUtil;
import com.melravel.handicalendar.whale2.data.files.StorageFile;

import java.io.File;
import java.util.UUID;

public class LocalStorageFile extends StorageFile {
    /**
     * Gives the record a random UUID id, its path, the MD5 and SHA-1 of the content and its
     * length, and flags it modified so the storage database treats it as not yet synced; no
     * revision is set here.
     */
    public static LocalStorageFile createNewFromFile(File file){
        LocalStorageFile localStorageFile = new LocalStorageFile();
        localStorageFile.setId(UUID.randomUUID().toString());
        localStorageFile.setPathItem(PathItem.fromAbsolute(file.getAbsolutePath()));
        localStorageFile.setMd5Hex(FileUtil.getMd5(file));
        localStorageFile.setSha1Hex(FileUtil.getSHA1(file));
        localStorageFile.setModified(true);
        localStorageFile.setSize(file.length());
        return localStorageFile;
    }

    public CbFile getCbFile(){
        return getPathItem().getCbFile();
    }

    /**
     * A revision above zero means the server has acknowledged the record at least once.
     */
    public boolean hasSyncedWithWhale() {
        return getRevision() > 0;
    }
}
