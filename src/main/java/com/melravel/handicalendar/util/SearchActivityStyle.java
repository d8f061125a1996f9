/*
 * Row style for search results that always shows the date and greys out what has already passed,
 * comparing the instance's start and end with the current time.
 */
package com.melravel.handicalendar.util;

import android.graphics.Color;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class SearchActivityStyle extends DefaultActivityStyle {

    public SearchActivityStyle() {
        super();
        setShowDate(true);
    }

    @Override
    protected void adjustTextColors(ActivityInstance me) {
        HandiPreferences pref = new HandiPreferences(getContext());
        boolean showTime = pref.getBoolean(
                R.string.setting_calendarview_listtime, true);
        TextView title = (TextView) getView().findViewById(R.id.title);
        TextView startTime = (TextView) getView().findViewById(R.id.start_time);
        TextView endTime = (TextView) getView().findViewById(R.id.end_time);

        final HandiDate today = new HandiDate();
        // Three cases: ended (end at or before now) is all grey; running (started, not ended)
        // greys the start time, keeps the end time black and greys the title only when the
        // list-time setting, default true, is off; otherwise all black. Example: 9:00 to 11:00
        // seen at 10:00 is running.
        if (me.getInstanceEndDate() <= today.getDateTimeInMs()) {
            title.setTextColor(Color.GRAY);
            startTime.setTextColor(Color.GRAY);
            endTime.setTextColor(Color.GRAY);
        } else if (me.getInstanceStartDate() <= today.getDateTimeInMs()) {
            startTime.setTextColor(Color.GRAY);
            endTime.setTextColor(Color.BLACK);
            if (!showTime) {
                title.setTextColor(Color.GRAY);
            } else {
                title.setTextColor(Color.BLACK);
            }
        } else {
            title.setTextColor(Color.BLACK);
            startTime.setTextColor(Color.BLACK);
            endTime.setTextColor(Color.BLACK);
        }
    }
}
