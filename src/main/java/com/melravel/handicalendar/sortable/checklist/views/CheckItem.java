/*
 * A single checklist task: a name, a checked state and an icon stored as a relative path or URI
 * through PathHandler, plus an optional icon id. setChecked, setName and the icon path setters set
 * a dirty flag only when the value really changes. Callers read this flag with isChanged and reset
 * it with setIsChanged. setIconId never touches the flag.
 */
package com.melravel.handicalendar.sortable.checklist.views;

import com.melravel.handicalendar.common.path.PathHandler;

import java.io.Serializable;

public class CheckItem implements Serializable {

	private static final long serialVersionUID = -2514006829867592329L;

	private String mName;
	private String mIconRelativePath = "";
	private String mIconId;
	private boolean mChecked;
	/**
	 * Volatile so that a reset or change made on one thread is visible to others reading
	 * isChanged.
	 */
	private volatile boolean mIsDirty;

	/**
	 * Copy constructor
	 */
	public CheckItem(CheckItem checkItem){
		// The dirty flag is copied too, so a copy of a modified item still reports a change.
		mName = new String(checkItem.mName);
		mIconRelativePath = new String(checkItem.mIconRelativePath);
		mIconId = checkItem.mIconId;
		mChecked = checkItem.mChecked;
		mIsDirty = checkItem.mIsDirty;
	}

	/**
	 * The icon path stays at its default empty string and the icon id at null.
	 */
	public CheckItem(String name, boolean isChecked) {
		mName = name;
		mChecked = isChecked;
		mIsDirty = false;
	}

	public CheckItem() {
		this("", false);
	}

	/**
	 * The checked state defaults to false and the icon id to null.
	 */
	public CheckItem(String name, String relativeIconPath) {
		mName = name;
		mIconRelativePath = relativeIconPath;
		mIsDirty = false;
	}
	
	public void setChecked(boolean isChecked){
		if(mChecked == isChecked){
			return;
		}
		mChecked = isChecked;
		mIsDirty = true;
	}
	
	public boolean isChecked(){
		return mChecked;
	}
	
	public void setAbsoluteIconPath(String iconPath) {
		setIcon(PathHandler.absoluteToRelativeOrUri(iconPath));
	}
	
	public void setRelativeIconPath(String iconPath) {
		setIcon(iconPath);
	}
	
	public String getIconId() {
		return mIconId;
	}
	
	public void setIconId(String iconId) {
		mIconId = iconId;
	}
	
	/**
	 * Null is stored as an empty path; a different path clears the icon id, and repeating the
	 * current path changes nothing.
	 */
	private void setIcon(String relativePath){
		if(relativePath == null){
			relativePath = "";
		}
		if(relativePath.equals(mIconRelativePath)) {
			return;
		}
		mIconRelativePath = relativePath;
		mIconId = null;
		mIsDirty = true;
	}
	
	public void setName(String name){
		if(!name.equals(mName)) {
			mName = name;
			mIsDirty = true;
		}
	}
	
	public String getName(){
		return mName;
	}
	
	public String getAbsoluteIconPath(){
		return PathHandler.relativeOrUriToAbsolute(mIconRelativePath);
	}
	
	public String getRelativeIconPath(){
		return mIconRelativePath;
	}

	public boolean isChanged() {
		return mIsDirty;
	}

	public void setIsChanged(boolean dirty) {
		mIsDirty = dirty;
	}
}
