/*
 * Month-view caption: sets its title and icon and inflates the month layout.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melravel.handicalendar.R;

public class MonthCaption extends BaseCalendarCaption {

	public MonthCaption(Context cont, AttributeSet attribs) {
		super(cont, attribs);
		setTitle(R.string.monthview);
		setIcon(R.drawable.month_view_icn);
	}

	protected void initLayout() {

		// Inflated before super.initLayout so the base can find the month-symbol view.
		inflate(getContext(), R.layout.month_caption_layout, this);

		super.initLayout();

	}



}
