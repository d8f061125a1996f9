/*
 * Turns millisecond times and HandiDate values into display and speech text. It builds hour-minute
 * and minute-second strings from raw durations, a locale-formatted digital time, and a spoken
 * analog phrase. The analog phrase joins a five-minute bucket phrase from getAnalogMinuteString
 * with a 12-hour number from getAnalogHourString. That hour moves to the next one once the minute
 * phrase counts toward it. All methods are static and share no state.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.util.Locale;

public class TimeUtil {
    /**
     * Pattern for DateFormat.format that gives the 12-hour number without a leading zero, for
     * example 1 for 13:00.
     */
    private static final String TIME_FORMAT_12H_TTS = "h";

    private TimeUtil(){

    }

    public static CharSequence parseTimeToHoursAndMinutes(final long pTime, final boolean pUseSpacedSeparator){
        return parseTimeToHoursAndMinutes(pTime, pUseSpacedSeparator, false);
    }

    /**
     * Keeps only the time of day: hours are pTime divided by 3,600,000 modulo 24, and minutes are
     * pTime divided by 60,000 modulo 60. The 12-hour form applies only when the device is not in
     * 24-hour mode and use24HourFormat is false. Example: 47,100,000 ms gives 13 and 5; in 12-hour
     * mode 13 % 12 is 1 and 13 > 12, so the result is "01:05 PM". The format always ends with a
     * space and the AM/PM text, which stays empty in 24-hour mode.
     */
    public static CharSequence parseTimeToHoursAndMinutes(final long pTime, final boolean pUseSpacedSeparator, boolean use24HourFormat){

        boolean is24HourFormat = DateFormat.is24HourFormat(RootProject.getContext());

        int hours = (int) ((pTime / (60 * 60 * 1000)) % 24);
        int minutes = (int) ((pTime / (60 * 1000)) % 60);
        String amPM = "";

        if(!is24HourFormat && !use24HourFormat){

            amPM = "PM";
            int ampmHours = hours % 12;
            // Hours 0 and 12 both land here and display as 12; only hour 0 is AM, so noon shows 12
            // PM and midnight 12 AM.
            if (ampmHours == 0) {
                ampmHours = 12;

                if (hours == 0 || hours == 24) {
                    amPM = "AM";
                }
            } else if (hours <= 12){
                amPM = "AM";
            }
            hours = ampmHours;
        }

        if(pUseSpacedSeparator){
            return String.format("%02d : %02d %s", hours, minutes, amPM);
        }

        return String.format("%02d:%02d %s", hours, minutes, amPM);
    }

    /**
     * Minutes are not wrapped at 60, so 3,725,000 ms gives 62 and 5, that is "62:05". Seconds
     * always get two digits; only the minute padding is optional.
     */
    public static CharSequence parseTimeToMinutesAndSeconds(final long pTime, final boolean pUseZeroPadding, final boolean useSpacedSeparator){
		final int minute = (int) (pTime / (60 * 1000)); 
		final int second = (int) ((pTime / 1000) % 60); 
		

        String zeroPadding = "%1d";
        if(pUseZeroPadding){
            zeroPadding = "%02d";
        }

        String separator = ":";

        if(useSpacedSeparator){
            separator = " : ";
        }

		return String.format(zeroPadding + separator + "%02d", minute, second);
	}

    /**
     * The minute phrase comes first, then the hour. At minutes 0–2 and 58–59 the minute phrase is
     * empty, so the result then starts with a space.
     */
    public static Object getAnalogTimeString(final Context context,
                                             final HandiDate pHandiDate) {
        String[] currentTime = new String[2];

        currentTime[0] = getAnalogMinuteString(context, pHandiDate);
        currentTime[1] = getAnalogHourString(context, pHandiDate);

        return currentTime[0] + " " + currentTime[1];
    }

    public static CharSequence getDigitalTimeString(final Context pContext,
                                                    final HandiDate pHandiDate) {
        return DateFormat.getTimeFormat(pContext).format(pHandiDate.getDateObject());
    }

    private static String getAnalogHourString(final Context pContext,
                                              final HandiDate pHandiDate) {
        // Works on a copy so that adding an hour below never changes the caller's date.
        HandiDate handiDate = new HandiDate(pHandiDate.getDateTimeInMs());

        int minute = handiDate.getMinute();
        // Rolls to the next hour once the minute phrase counts toward it: after minute 32 in every
        // locale, and already after minute 22 when the default language is not English. Example:
        // 14:25 in a non-English locale speaks hour 3.
        if ((minute > 22 && !Locale.getDefault().getLanguage().equals("en")) || minute > 32) {
            handiDate.addMilliseconds(HandiDate.HOUR_IN_MS);
        }

        String hours = (String) DateFormat.format(TIME_FORMAT_12H_TTS, handiDate.getDateObject());
        // Only hour 1 gets the trailing " :". For the language code nb, hour 1 also gets a
        // resource string in place of the digit.
        if ("1".equals(hours)) {
            hours = (Locale.getDefault().getLanguage().equals("nb") ? pContext.getString(R.string.nb_one_a_clock) : hours) + " :";
        }
        return hours;
    }

    private static String getAnalogMinuteString(final Context pContext,
                                                final HandiDate pHandiDate) {
        final String noMinuteString = new String();
        final int minute = pHandiDate.getMinute();
        // Buckets of five minutes, each centred on a multiple of five: minutes 8 through 12 map to
        // ten past, and minutes 0–2 and 58–59 fall through to the empty string.
        if (minute > 2 && minute <= 7) {
            return pContext.getString(R.string.common_five_minutes_past);
        }  
        else if (minute > 7 && minute <= 12) {
            return pContext.getString(R.string.common_ten_minutes_past);
        }
        else if (minute > 12 && minute <= 17) {
            return pContext.getString(R.string.common_quarter_past);
        }
        else if (minute > 17 && minute <= 22) {
            return pContext.getString(R.string.common_twenty_minutes_past);
        }
        else if (minute > 22 && minute <= 27) {
            return pContext.getString(R.string.common_five_minutes_to_half_past);
        }
        else if (minute > 27 && minute <= 32) {
            return pContext.getString(R.string.common_half_past);
        }
        else if (minute > 32 && minute <= 37) {
        	return pContext.getString(R.string.common_five_minutes_half_past);
        }
        else if (minute > 37 && minute <= 42) {
            return pContext.getString(R.string.common_twenty_minutes_to);
        }
        else if (minute > 42 && minute <= 47) {
            return pContext.getString(R.string.common_quarter_to);
        }
        else if (minute > 47 && minute <= 52) {
            return pContext.getString(R.string.common_ten_minutes_to);
        }
        else if (minute > 52 && minute <= 57) {
            return pContext.getString(R.string.common_five_minutes_to);
        }
        else {
            return noMinuteString;
        }
    }
}
