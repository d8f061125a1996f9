package com.melravel.handicalendar.common.path;

import java.io.File;

/*
 * Wraps a path. If it could not be made relative, there will be some information attached to it.
 * If the path is a file, there is also convenience methods.
 */
public class PathItem {

    private String mRelativePath;
    private boolean mIsInStorageDrive;

    /**
     * Taken as relative as given, and always flagged as inside the storage drive.
     */
    public static PathItem fromRelative(String relativePath) {
        return new PathItem(relativePath, true);
    }

    /**
     * The flag comes from the absolute path itself, so a path rescued through a known folder name
     * gets a relative path while the flag stays false.
     */
    public static PathItem fromAbsolute(String absolutePath) {
        String relativePath = PathHandler.absoluteToRelativeOrUri(absolutePath);
        return new PathItem(relativePath, PathHandler.isInStorageDrive(absolutePath, null));
    }

    private PathItem(String path, boolean isInStorageDrive) {
        mRelativePath = path;
        mIsInStorageDrive = isInStorageDrive;
    }

    public String getRelativePath() {
        return mRelativePath;
    }

    public String getAbsolutePath() {
        return PathHandler.relativeOrUriToAbsolute(mRelativePath);
    }

    public File getFile() {
        return new File(getAbsolutePath());
    }

    public CbFile getCbFile() {
        return new CbFile(mRelativePath);
    }

    public boolean isInStorageDrive() {
        return mIsInStorageDrive;
    }

    @Override
    public String toString() {
        return "PathItem {" + mRelativePath + ", " + mIsInStorageDrive + "}";
    }
}
