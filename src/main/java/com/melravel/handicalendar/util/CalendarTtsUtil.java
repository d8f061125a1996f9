/*
 * Builds the sentences that text-to-speech reads aloud for the calendar: the current clock time, a
 * one-line summary of an activity, and a length of time in hours and minutes. Each method joins
 * localized resource strings with time text from TimeUtil, TtsUtil or HandiDate, keeps no state
 * and can be called in any order.
 */
package com.melravel.handicalendar.util;

import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TimeUtil;

public class CalendarTtsUtil {

	/**
	 * Gives the "the time is" prefix, then the digital or analog reading of handiDate, then, only
	 * when showDayPeriodInTts is set, " :" followed by the day-period word.
	 */
	public static String calendarClockTtsString(Context context, HandiDate handiDate,
			boolean digitalSettingOn, boolean showDayPeriodInTts) {
		StringBuilder ttsClock = new StringBuilder();

		ttsClock.append(context.getString(R.string.the_time_is));
		ttsClock.append(" ");
		if (digitalSettingOn) {
			ttsClock.append(TimeUtil.getDigitalTimeString(context, handiDate));
		} else {
			ttsClock.append(TimeUtil.getAnalogTimeString(context, handiDate));
		}

		if (showDayPeriodInTts) {
			ttsClock.append(" :");
			// Any day status other than morning, noon or night is spoken as evening
			switch (handiDate.getDayStatus()) {
			case HandiDate.MORNING:
				ttsClock.append(context.getString(R.string.time_morning));
				break;
			case HandiDate.MIDDAY:
				ttsClock.append(context.getString(R.string.time_noon));
				break;
			case HandiDate.NIGHT:
				ttsClock.append(context.getString(R.string.time_night));
				break;

			default:
				ttsClock.append(context.getString(R.string.time_evening));
				break;
			}
		}

		return ttsClock.toString();
	}

	/**
	 * A full-day item is spoken as the all-day label alone, with no time or date. A timed item
	 * gets its start time in digital form, then "to" and the end time, then an optional date. Any
	 * non-empty title is added last after ", " in both cases.
	 */
	public static String activityTtsString(ActivityInstance item, Context context, boolean showDate, boolean showYear) {
		StringBuilder sb = new StringBuilder();

		if (item.isFullDay()) {
			sb.append(context.getString(R.string.addactivity_allday));
		} else {
			HandiDate startHd = new HandiDate(item.getInstanceStartDate());
			sb.append(com.melravel.handicalendar.shared.util.TtsUtil.clockTimeTtsString(context, startHd, false,
					com.melravel.handicalendar.shared.util.TtsUtil.DIGITAL_CLOCK, false));
			sb.append(" ");

			// An activity with zero duration is spoken by its start time only.
			if (item.getDuration() > 0) {
				HandiDate endHd = new HandiDate(item.getInstanceEndDate());
				sb.append(context.getString(R.string.to_without_colon));
				sb.append(" ");
				sb.append(com.melravel.handicalendar.shared.util.TtsUtil.clockTimeTtsString(context, endHd, false,
						com.melravel.handicalendar.shared.util.TtsUtil.DIGITAL_CLOCK, false));
			}
			// showYear has an effect only together with showDate.
			if (showDate && showYear) {
				sb.append(" " + startHd.format("d MMM y"));
			} else if (showDate) {
				String date = startHd.format("d MMM");
				// Abbreviated month names can end in a period in some locales; it is dropped here
				// so the date reads cleanly, but only in the form without a year.
				if (date.endsWith(".")){
					date = date.substring(0, date.length() - 1);
				}
				sb.append(" " + date);
			}
		}

		if (!StringsUtil.isNullOrEmpty(item.getTitle())) {
			sb.append(", ");
			sb.append(item.getTitle());
		}
		return sb.toString();
	}

	/**
	 * Returns "" for negative input and also for anything under one minute, because both parts
	 * stay empty. With an hour of 60 minutes, 90 minutes' worth of ms gives hours 1 and minutes
	 * 30, producing "1 <hour> <and> 30 <minutes> ".
	 */
	public static String hourMinutesTtsString(Context context, long ms) {
		if (ms < 0)
			return "";
		// Integer division drops leftover seconds, so 59 seconds counts as zero minutes.
		long minutes = ms / HandiDate.MINUTE_IN_MS;
		long hoursWithouthSpace = minutes / HandiDate.HOUR_IN_MINUTES;
		minutes = minutes % HandiDate.HOUR_IN_MINUTES;
		String hoursResult = "";
		String minutesResult = "";

		if (hoursWithouthSpace == 1) {
			hoursResult = String.format("%d %s ", hoursWithouthSpace, context.getString(R.string.hour));
		} else if (hoursWithouthSpace > 1) {
			hoursResult = String.format("%d %s ", hoursWithouthSpace, context.getString(R.string.hours));
		}
		// The "and" goes in only when both parts are non-zero. The trailing space of the hours
		// text and the leading space of the minutes text surround it.
		if (hoursWithouthSpace != 0 && minutes != 0) {
			hoursResult += context.getString(R.string.and);
		}
		if (minutes == 1) {
			minutesResult = String.format(" %d %s ", minutes, context.getString(R.string.minute));
		} else if (minutes > 1) {
			minutesResult = String.format(" %d %s ", minutes, context.getString(R.string.minutes));
		}
		return hoursResult + minutesResult;
	}
}
