/*
 * Toolbar theme whose only styling is applying a background resource, fixed at construction, to
 * the toolbar view.
 */
package com.melravel.handicalendar.shared.widgets;

import android.view.View;

public class StandardToolbarTheme extends ToolbarTheme {

	private int mBackgroundResource;
	
	public StandardToolbarTheme(int backgroundResource) {
		super();
		this.mBackgroundResource = backgroundResource;
	}

	@Override
	public void alterBackground(View toolbar) {
		toolbar.setBackgroundResource(mBackgroundResource);
	}

}
