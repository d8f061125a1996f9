/*
 * Represents a group entry whose icon path is kept relative (or as a URI) and converted through
 * PathHandler on get and set; the icon path and the tracked file id form its item-specific hash.
 */
package com.melravel.handicalendar.sortable.localsortable;

import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.storage.StorageFileUtil;

public class LocalSortableGroup extends LocalSortable {
	private static final long serialVersionUID = -541576671340907196L;

	private String mIconRelativePath = "";
	
	private String mIconId;
    
    @Override
	public String getName() {
		return super.getName();
	}
   
	public String getAbsoluteIconPath() {
		return PathHandler.relativeOrUriToAbsolute(mIconRelativePath);
	}

	public String getRelativeIconPath() {
		return mIconRelativePath;
	}
	
	public void setAbsoluteIconPath(String absolutePath) {
		mIconRelativePath = PathHandler.absoluteToRelativeOrUri(absolutePath);
	}

	public void setRelativeIconPath(String relativePath) {
		mIconRelativePath = relativePath;
	}
	
	public String getIconId() {
        return mIconId;
    }

    public void setIconId(String iconId) {
        mIconId = iconId;
    }
	
	@Override
	public void prepareForSave() {
	    super.prepareForSave();
	    // After the base checks and snapshot, the icon file is registered with StorageFileUtil and
	    // the returned id is stored.
	    mIconId = StorageFileUtil.trackFile(mIconRelativePath);
	}
	
	@Override
	public int getHashCodeForItemSpecificData() {
		return LocalSortable.createHashCode(mIconRelativePath, mIconId);
	}
}
