/*
 * Stores one checklist: its icon as a relative path or URI with an id, plus a list of CheckItems.
 * The item-specific hash folds every check item's fields into a running value before combining it
 * with the icon fields. Before saving, the checklist's icon id and every item's icon id are
 * replaced by what StorageFileUtil.trackFile returns for their current paths.
 */
package com.melravel.handicalendar.sortable.checklist;

import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.util.ArrayList;
import java.util.List;

public class ChecklistLocalSortable extends LocalSortable {
    private static final long serialVersionUID = -952602982767358466L;
    public static final String CHECKLIST_TYPE_NAME = "checklist";
    private List<CheckItem> mCheckItemList = new ArrayList<CheckItem>();

	private String mIconId;
	private String mIconRelativePath;

	public ChecklistLocalSortable() {
		super();
		setType(CHECKLIST_TYPE_NAME);
	}

	@Override
	public String getName() {
		return super.getName();
	}

	public String getAbsoluteIconPath() {
        return PathHandler.relativeOrUriToAbsolute(mIconRelativePath);
    }

	/**
	 * Stores the relative or URI form; getAbsoluteIconPath converts it back.
	 */
	public void setAbsoluteIconPath(String absoluteIconPath) {
		mIconRelativePath = PathHandler.absoluteToRelativeOrUri(absoluteIconPath);
	}

	public String getIconId() {
		return mIconId;
	}

	public void setIconId(String iconId) {
		this.mIconId = iconId;
	}

	/**
	 * Unlike setAbsoluteIconPath, the path is stored as given without conversion.
	 */
	public void setIconPathAndId(String iconRelativePath, String iconId) {
		this.mIconRelativePath = iconRelativePath;
		setIconId(iconId);
	}

	public String getRelativeIconPath() {
		return mIconRelativePath;
	}

	public List<CheckItem> getCheckListItemList() {
		// Returns the live list, so callers' changes alter this checklist.
		return mCheckItemList;
	}
	
	public void setCheckListItemList(List<CheckItem> checkListItemList) {
		mCheckItemList = checkListItemList;
	}

	@Override
	public int getHashCodeForItemSpecificData() {
		int itemHash = 0;
		// Each step folds in the previous value, so item order changes the hash; an empty list
		// leaves it at 0.
		for (CheckItem checklistItem : mCheckItemList) {
			itemHash = createHashCode(itemHash, checklistItem.getAbsoluteIconPath(), checklistItem.getIconId(),
			        checklistItem.getName(), checklistItem.isChecked()); 
		}
		return createHashCode(mIconRelativePath, mIconId, itemHash);
	}
	
	@Override
	public void prepareForSave() {
		// Runs the base preparation first, then refreshes icon ids from the current paths.
		super.prepareForSave();
		
		setIconId(StorageFileUtil.trackFile(mIconRelativePath));
		for (CheckItem i : mCheckItemList) {
			i.setIconId(StorageFileUtil.trackFile(i.getRelativeIconPath()));
		}
	}
	
}
