package com.melravel.handicalendar.common.path;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CbFile {

    private final String mRelativePath;

    public CbFile(String relativePath) {
        mRelativePath = relativePath;
    }

    public String getRelativePath() {
        return mRelativePath;
    }

    public String getAbsolutePath() {
        return PathHandler.relativeOrUriToAbsolute(mRelativePath);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(getThisFile());
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(getThisFile());
    }

    /**
     * FileOutputStream does not create folders, so this call is needed before writing through
     * getOutputStream to a new location.
     */
    public void mkDirsToParent() {
        getThisFile().getParentFile().mkdirs();
    }

    /**
     * A missing file is not an error; only a failed delete of an existing file is reported.
     */
    public void delete() throws Exception {
        File thisFile = getThisFile();
        if (thisFile.exists()) {
            if (!thisFile.delete()) {
                throwException("Could not delete file " + mRelativePath);
            }
        }
    }

    public boolean exists() {
        return getThisFile().exists();
    }

    /**
     * Unlike delete, this ignores a failed delete.
     */
    public void deleteIfExists() {
        File file = getThisFile();
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The destination is given relative to the same base path. An existing destination is deleted
     * first so renameTo can replace it; otherwise its missing parent folders are created. renameTo
     * can fail across file systems, and that case is reported like any other failed move.
     */
    public void moveTo(String relativePathOfDestination) throws Exception {
        File destFile = getFile(relativePathOfDestination);
        if (destFile.exists()) {
            boolean deleted = destFile.delete();
            if (!deleted) {
                throwException("Couldn't delete file in " + relativePathOfDestination + " and therefore not move file " + mRelativePath);
            }
        } else if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        boolean success = getThisFile().renameTo(destFile);
        if (!success) {
            throwException("Failed to move file " + mRelativePath + " to " + relativePathOfDestination);
        }
    }

    /**
     * Only an IOException from the copy is reported. The destination is resolved the same way as
     * the source.
     */
    public void copyTo(String destinationPath) throws Exception {
        try {
            FileUtil.copyFile(getThisFile(), getFile(destinationPath));
        } catch (IOException e) {
            throwException("Failed to copy file from " + mRelativePath + " to " + destinationPath + ". Reason: " + e.getMessage());
        }
    }

    public String getMd5() {
        return FileUtil.getMd5(getThisFile());
    }

    public String getSHA1() {
        return FileUtil.getSHA1(getThisFile());
    }

    /**
     * Resolves the path on each call instead of caching a File.
     */
    private File getThisFile() {
        return getFile(mRelativePath);
    }

    private static File getFile(String relativePath) {
        return new File(PathHandler.relativeOrUriToAbsolute(relativePath));
    }

    private static void throwException(String message) {
        Logg.logAndCrasch("CbFile: " + message);
    }
}
