/*
 * Abstract view group base for list layouts implementing HandiListInterface, sharing pixel
 * constants for side margins, top and bottom margins, and divider height; it adds only the two
 * standard constructors.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.melravel.handicalendar.shared.listinterfaces.HandiListInterface;

public abstract class BaseListLayout extends ViewGroup implements HandiListInterface {
	public final static int MARGIN_LEFT_RIGHT_PX = 5; 
	public final static int MARGIN_TOP_BOTTOM_PX = 10;
	protected final static int DIVIDER_HEIGHT_PX = 3;
	
	public BaseListLayout(Context context) {
		super(context);
	}
	
	public BaseListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
