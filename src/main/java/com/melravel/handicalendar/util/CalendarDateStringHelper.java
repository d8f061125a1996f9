/*
 * Formats a millisecond duration as localized hours, minutes and seconds text, keeping only the
 * larger units that are needed.
 */
package com.melravel.handicalendar.util;

import android.content.Context;

import com.melravel.handicalendar.R;

public class CalendarDateStringHelper {
	public static String getTimerString(final Context ctx, final long millis) {
		// Integer division drops sub-second remainders, so 1999 ms shows as 1 second.
		final long sec = millis / 1000;
		final String hours = ctx.getString(R.string.hours);
		final String mins = ctx.getString(R.string.minutes);
		final String secs = ctx.getString(R.string.seconds);
		// The hours form applies only above 3600 seconds. For example, 3725 s gives 1 hour 2
		// minutes 5 seconds, while exactly 3600 s takes the minutes branch and reads 60 minutes 0
		// seconds.
		if (sec > 3600) {
            return String.format("%d " + hours +" %d " + mins +" %d " + secs , sec / 3600, (sec / 60) % 60, sec % 60);
		} else if (sec >= 60) {
            return String.format("%d " + mins +" %d " + secs , sec / 60, sec % 60);
		} else {
			return String.format("%d " + secs + "", sec % 60);
		}
	}
}
