/*
 * Theme built from two parallel resource arrays of arrays: entry j of inner array i in the first
 * maps to the same position in the second, giving a lookup from standard icons to replacements and
 * a fixed background.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;

import com.melravel.handicalendar.shared.util.HLog;

public class ToolbarThemeMapped extends ToolbarTheme {

	private SparseIntArray mToolbarIcons;
	private int mBackgroundResource;
	public ToolbarThemeMapped(Resources res, int toolbarIconsId, int iconReplacementsId, int backgroundResource) {
		mBackgroundResource = backgroundResource;
		init(res, res.obtainTypedArray(toolbarIconsId), res.obtainTypedArray(iconReplacementsId));
	}
	
	@Override
	public int replaceIcon(int defaultIcon) {
		// SparseIntArray returns 0 for absent keys, so 0 means no replacement and the default icon
		// is kept.
		if (mToolbarIcons.get(defaultIcon) == 0) {
			HLog.w("[ToolbarThemeMapped]: replaceIcon: " + defaultIcon + " replacement icon not found");
			return defaultIcon;
		}
		return mToolbarIcons.get(defaultIcon);
	}

	@Override
	public void alterBackground(View toolbar) {
		toolbar.setBackgroundResource(mBackgroundResource);
	}

	private void init(Resources res, TypedArray standardToolbarIcons, TypedArray replacementToolbarIcons) {
		mToolbarIcons = new SparseIntArray();
		
		for (int i = 0; i < standardToolbarIcons.length(); i++) {
			final TypedArray standardIcons = res.obtainTypedArray(standardToolbarIcons.getResourceId(i, -1));
			final TypedArray replacementIcons = res.obtainTypedArray(replacementToolbarIcons.getResourceId(i, -1));
			
			for (int j = 0; j < standardIcons.length(); j++) {
				final int key = standardIcons.getResourceId(j, -1);
				// A missing entry is stored as -1.
				final int value = replacementIcons.getResourceId(j, -1);
				mToolbarIcons.put(key, value);
			}
			// Each typed array is recycled once it has been read.
			replacementIcons.recycle();
			standardIcons.recycle();
		}
		standardToolbarIcons.recycle();
		replacementToolbarIcons.recycle();
	}
}
