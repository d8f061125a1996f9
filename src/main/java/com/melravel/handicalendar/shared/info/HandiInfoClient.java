/*
 * Contract for a serializable handler of one kind of info data. It supplies an id, title and icon,
 * builds views and icons for items, and says whether creation needs customizing.
 */
package com.melravel.handicalendar.shared.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;

import java.io.Serializable;

public interface HandiInfoClient extends Serializable {
	String getId();

	String getTitle();

    Drawable getIcon();
    
    View getViewFor(InfoData infoData, ActivityInstance activity, Context context);

	Drawable getIconFor(InfoData infoData);

	boolean shouldBeCustomized();
}
