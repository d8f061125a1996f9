/*
 * Fills a View with an activity instance's data. The setters are declared to return an
 * ActivityStyle, so view, date flags and image loader can be chained before
 * fillFromActivityInstance is called.
 */
package com.melravel.handicalendar.util;

import android.view.View;

import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.ImageLoader;

public interface ActivityStyle {
    ActivityStyle setView(View v);

    void fillFromActivityInstance(final ActivityInstance actInstance);

    ActivityStyle setShowDate(final boolean b);

    ActivityStyle setFetchedDate(final HandiDate timeFrameDate);

    ActivityStyle setImageLoader(ImageLoader imageLoader);
}
