/*
 * Writes the files directly inside a folder into a zip archive, and extracts one named entry from
 * a zip to a file path. Both report success as a boolean and log IOExceptions instead of throwing
 * them.
 */
package com.melravel.handicalendar.util;

import com.melravel.handicalendar.common.log.Logg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final int BUFFER = 8192;

    /**
     * Returns false for a null argument or a folder that cannot be listed or is empty. Entries are
     * named by bare file name, so the archive is flat; a subfolder cannot be opened as a
     * FileInputStream, which raises an IOException and makes the whole call return false.
     */
    public static boolean zipFolder(File folderToZip, File zipFile) {
        if (folderToZip == null || zipFile == null) {
            return false;
        }
        File[] files = folderToZip.listFiles();

        if (files == null || files.length == 0) {
            return false;
        }
        // One 8 KB buffer is reused for every file.
        byte[] buffer = new byte[BUFFER];
        ZipOutputStream zipOutStream = null;
        FileOutputStream fileOutputStream = null;
        boolean zipped = false;
        FileInputStream fileInStream = null;
        try {
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutStream = new ZipOutputStream(fileOutputStream);
            for (File file : files) {
                fileInStream = new FileInputStream(file);
                zipOutStream.putNextEntry(new ZipEntry(file.getName()));
                int len;
                // read returns -1 at end of file, which ends the copy.
                while ((len = fileInStream.read(buffer)) > 0) {
                    zipOutStream.write(buffer, 0, len);
                }
                zipOutStream.closeEntry();
                fileInStream.close();
            }
            // Set only once every file is written; it tells the finally block whether it must
            // close the streams.
            zipped = true;
        } catch (IOException e) {
            Logg.exception(e);
            return false;
        } finally {
            // streams are closed here only when zipping failed
            if (!zipped) {
                try {
                    if (fileInStream != null) {
                        fileInStream.close();
                    }
                } catch (IOException e) {
                    Logg.exception(e);
                }
                try {
                    if (zipOutStream != null) {
                        zipOutStream.flush();
                        zipOutStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logg.exception(e);
                }
            }
        }
        // Reached only on success, since the catch returns false first; closing the
        // ZipOutputStream writes the archive's central directory, without which the file is not a
        // readable zip.
        try {
            zipOutStream.flush();
            zipOutStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logg.exception(e);
        }
        return true;
    }

    /**
     * Extracts one entry of the zip to destPath, a file path such as SettingsLevel's temp ini,
     * replacing what is there. Returns false when the zip or the entry is missing or cannot be
     * read.
     */
    public static boolean unzipFile(String zipPath, String entryName, String destPath) {
        // A missing path or a directory returns false before ZipFile is opened.
        if (!new File(zipPath).isFile()) {
            return false;
        }
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            // A missing entry or a directory entry has nothing to copy, so false is returned.
            if (entry == null || entry.isDirectory()) {
                return false;
            }
            File destFile = new File(destPath);
            // Creates missing parent folders; FileOutputStream then truncates any existing file at
            // destPath before writing.
            destFile.getParentFile().mkdirs();
            try (InputStream in = zipFile.getInputStream(entry);
                 FileOutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[BUFFER];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            Logg.exception(e, "ZipUtil: Failed to unzip " + entryName + " from " + zipPath);
            return false;
        }
    }
}
