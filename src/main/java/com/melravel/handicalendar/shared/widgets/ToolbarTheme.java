package com.melravel.handicalendar.shared.widgets;

import android.view.View;

public abstract class ToolbarTheme {

	/**
	 * Potentially replace the toolbar icon
	 * @param defaultIcon the standard icon
	 * @return the replacement icon if the theme has one, otherwise the same resource
	 */
	public int replaceIcon(int defaultIcon) {
		// The default theme keeps every icon.
		return defaultIcon;
	}
	
	public abstract void alterBackground(View toolbar);
}
