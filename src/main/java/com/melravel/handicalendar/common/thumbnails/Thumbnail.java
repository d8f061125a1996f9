/*
 * Holds one row of the thumbnail journal and answers whether its thumbnail image is still usable.
 * The protected setters are filled from a database cursor by ThumbnailDb. The row's id names the
 * stored PNG under the local base path. Its created time is compared with the source file's
 * modification time to judge validity, and with the clock to detect stuck processing.
 */
package com.melravel.handicalendar.common.thumbnails;

import com.melravel.handicalendar.common.path.LocalPathHandler;

import java.io.File;

/**
 * <h1>A Thumbnail</h1>
 * The Thumbnail class is a persistence of the table thumbnail_table in
 * the ThumbnailDb class.
 */
public class Thumbnail {

    private static final String THUMBNAILS_FOLDER = "/thumbnails/";
    private static final String THUMBNAIL_EXTENSION = ".png";

    /**
     * 30000 ms, so a row still in processing whose created time is more than thirty seconds old
     * counts as interrupted.
     */
    private static final long HALF_MINUT = 30000;

    /**
     * Rows are inserted as processing (0) and switched to processed (1) once the PNG has been
     * written.
     */
    public static final int THUMBNAIL_PROCESSED = 1;
    public static final int THUMBNAIL_PROCESSING = 0;

    private String mId;
    private String mSourcePath;
    private int mStatus;
    private int mType;
    private long mCreated;

    /**
     * Valid only if the row was created strictly after the source was last modified: created 1000
     * and lastModified 900 gives true, equal values give false. For a missing file, lastModified
     * returns 0, so callers check existence separately.
     */
    public boolean isValid() {
        long lastModified = getSourceFile().lastModified();
        return mCreated > lastModified;
    }

    public boolean hasProcessingBeenInterupted() {
        // Example: created 100000 and now 131000 gives 131000 - 30000 = 101000 > 100000, so it is
        // interrupted.
        return isProcessing() && System.currentTimeMillis() - HALF_MINUT > mCreated;
    }

    public boolean isProcessing() {
        return mStatus == THUMBNAIL_PROCESSING;
    }

    public File getThumbnailFile() {
        // One file per row id: base path + "/thumbnails/" + id + ".png".
        return new File(LocalPathHandler.getLocalBasePath() + THUMBNAILS_FOLDER + getId() + Thumbnail.THUMBNAIL_EXTENSION);
    }

    public File getSourceFile() {
        return new File(mSourcePath);
    }

    protected String getId() {
        return mId;
    }

    protected int getType() {
        return mType;
    }

    protected void setId(String id) {
        this.mId = id;
    }

    protected void setSourcePath(String sourcePath) {
        this.mSourcePath = sourcePath;
    }

    protected void setStatus(int status) {
        this.mStatus = status;
    }

    protected void setType(int type) {
        this.mType = type;
    }

    protected void setCreated(long created) {
        this.mCreated = created;
    }
}
