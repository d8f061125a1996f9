package com.melravel.handicalendar.util;

import com.melravel.handicalendar.common.log.Logg;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AsyncZipUtil {

    /**
     * Deferred: nothing is unzipped until subscribed, and the caller picks the schedulers. Every
     * entry is extracted under intoDirectory with its path kept. Emits false when the zip cannot be
     * read, an entry fails or points outside intoDirectory.
     */
    public static Single<Boolean> unzipDirectory(String zipPath, String intoDirectory) {
        return Single.fromCallable(() -> unzipAll(zipPath, intoDirectory));
    }

    private static boolean unzipAll(String zipPath, String intoDirectory) {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            String dirPath = new File(intoDirectory).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File destFile = new File(intoDirectory, entry.getName());
                if (!destFile.getCanonicalPath().startsWith(dirPath)) {
                    Logg.d("AsyncZipUtil: Entry outside the target directory " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    destFile.mkdirs();
                } else if (!ZipUtil.unzipFile(zipPath, entry.getName(), destFile.getPath())) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Logg.exception(e, "AsyncZipUtil: Failed to unzip " + zipPath);
            return false;
        }
    }
}
