/*
 * Archive entry that stores its image as a relative path or URI plus a tracked storage id.
 * PathHandler converts absolute paths on the way in and out, and prepareForSave refreshes the id
 * from the current path before each write.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class ImageArchiveItem extends LocalSortable {
    public static final String IMAGE_ARCHIVE_TYPE_NAME = "imagearchive";

    private static final long serialVersionUID = -8426886851533171640L;

    /**
     * Stored relative and may be null. The getters return "" in that case.
     */
    private String mIconRelativePath;
    private String mIconId;

    public ImageArchiveItem() {
        setType(IMAGE_ARCHIVE_TYPE_NAME);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public String getAbsoluteIconPath() {
        return PathHandler.relativeOrUriToAbsolute(getNotNullRelativePath());
    }

    public void setAbsoluteIconPath(String aIconPath) {
        mIconRelativePath = PathHandler.absoluteToRelativeOrUri(aIconPath);
    }

    public String getRelativeIconPath() {
        return getNotNullRelativePath();
    }

    public void setRelativeIconPath(String aIconPath) {
        mIconRelativePath = aIconPath;
    }

    public String getIconId() {
        return mIconId;
    }

    public void setIconId(String aIconId) {
        this.mIconId = aIconId;
    }

    @Override
    public int getHashCodeForItemSpecificData() {
        // Hashes the raw fields, so a null path and an empty path hash differently even though
        // both getters return "".
        return createHashCode(mIconRelativePath, mIconId);
    }

    @Override
    public void prepareForSave() {
        super.prepareForSave();
        // The id is recomputed from the current path on every save, so a changed path gets a
        // matching id before it is written.
        mIconId = StorageFileUtil.trackFile(mIconRelativePath);
    }

    private String getNotNullRelativePath() {
        return mIconRelativePath == null ? "" : mIconRelativePath;
    }
}
