/*
 * Builds the sentence read aloud for the calendar clock: a localized lead-in, the time in digital
 * or analog wording, and optionally a part of the day.
 */
package com.melravel.handicalendar.util;

import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.TimeUtil;

public class TtsUtil {
    public static String calendarClockTtsString( Context context, HandiDate time,
                                                 boolean showDigitalClock, boolean useDayStatus ) {
        StringBuilder ttsStringBuilder = new StringBuilder();

        ttsStringBuilder.append( context.getString( R.string.the_time_is ) );
        ttsStringBuilder.append( " " );
        if ( showDigitalClock ) {
            ttsStringBuilder.append( TimeUtil.getDigitalTimeString( context, time ) );
        } else {
            ttsStringBuilder.append( TimeUtil.getAnalogTimeString( context, time ) );
        }
        if ( useDayStatus ) {
            // The day part follows " :" with no space after the colon, so the result is lead-in,
            // space, time, " :", then the day-part string.
            ttsStringBuilder.append( " :" );
            // Any day status other than morning, midday or night, including values not listed, is
            // spoken as evening.
            switch ( time.getDayStatus() ) {
            case HandiDate.MORNING:
                ttsStringBuilder.append( context.getString( R.string.time_morning ) );
                break;
            case HandiDate.MIDDAY:
                ttsStringBuilder.append( context.getString( R.string.time_noon ) );
                break;
            case HandiDate.NIGHT:
                ttsStringBuilder.append( context.getString( R.string.time_night ) );
                break;
            default:
                ttsStringBuilder.append( context.getString( R.string.time_evening ) );
                break;
            }
        }

        return ttsStringBuilder.toString();
    }
}
