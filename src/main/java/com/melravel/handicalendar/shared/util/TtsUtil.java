/*
 * Builds the text passed to text-to-speech for clock times, durations and phone numbers.
 * clockTimeTtsString draws on TimeUtil for the digital and analog wording and may append a
 * part-of-day phrase from getPartOfDay. The duration builders combine counts with singular or
 * plural unit strings. All wording comes from string resources through the given Context, so
 * output follows the app's locale.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

public class TtsUtil {
	
	/**
	 * Values for pClockType in clockTimeTtsString.
	 */
	public static final int ANALOG_CLOCK = 0;
	public static final int DIGITAL_CLOCK = 1;
	public static final int ANALOG_AND_DIGITAL_CLOCK = 2;

	
	/**
	 * Starts with one of two lead-in strings picked by theTime, then adds the clock text. Any
	 * pClockType other than DIGITAL_CLOCK or ANALOG_CLOCK takes the combined branch, not only
	 * ANALOG_AND_DIGITAL_CLOCK. That branch passes the digital text and then the analog text to
	 * the or_with_tts_pause format string.
	 */
	public static String clockTimeTtsString(Context context, HandiDate pTime, boolean theTime, int pClockType, boolean ttsDayTimeInfo){
		StringBuilder timeString = new StringBuilder();

        if(theTime){
            timeString.append(context.getString(R.string.the_time_is));
        }else{
            timeString.append(context.getString(R.string.the_clock));
        }
		timeString.append(" ");

		if(pClockType == DIGITAL_CLOCK){
            timeString.append(TimeUtil.getDigitalTimeString(context, pTime));
        }else if(pClockType == ANALOG_CLOCK){
            timeString.append(TimeUtil.getAnalogTimeString(context, pTime));
        }else{
			timeString.append(String.format(context.getString(R.string.or_with_tts_pause), TimeUtil.getDigitalTimeString(context, pTime).toString(), TimeUtil.getAnalogTimeString(context, pTime).toString()));
        }

        if(ttsDayTimeInfo){
            timeString.append(getPartOfDay(context, pTime));
        }
		return timeString.toString();
	}
	
	private static String getPartOfDay(Context context, HandiDate pTime){
		
		// The leading " :" separates the part of day from the clock text appended before it.
		StringBuilder partOfDayString = new StringBuilder(" :");
		
		// Day status codes as returned by HandiDate.getDayStatus()
		switch (pTime.getDayStatus()) {
		case HandiDate.MORNING:
			partOfDayString.append(context.getString(R.string.time_morning));
			break;
		case HandiDate.MIDDAY:
			partOfDayString.append(context.getString(R.string.time_noon));
			break;
		case HandiDate.NIGHT:
			partOfDayString.append(context.getString(R.string.time_night));
			break;
		// Any status other than MORNING, MIDDAY or NIGHT is spoken as evening.
		default:
			partOfDayString.append(context.getString(R.string.time_evening));
			break;
		}
		
		return partOfDayString.toString();
	}
	
	public static String secondsTtsString(Context context, int pSeconds){
		StringBuilder timeString = new StringBuilder();
		timeString.append(pSeconds);
		timeString.append(" ");
		// Only exactly 1 takes the singular; 0 and negative values use the plural.
		if(pSeconds == 1){
			timeString.append(context.getString(R.string.second));

		}else{
			timeString.append(context.getString(R.string.seconds));
		}
		return timeString.toString();
	}
	
	
	public static String minutesTtsString(Context context, int pMinutes){
		StringBuilder timeString = new StringBuilder();
		timeString.append(pMinutes);
		timeString.append(" ");
		if(pMinutes == 1){
			timeString.append(context.getString(R.string.minute));

		}else{
			timeString.append(context.getString(R.string.minutes));
		}
		return timeString.toString();
	}
	
	public static String hoursTtsString(Context context, int pHours){
		StringBuilder timeString = new StringBuilder();
		timeString.append(pHours);
		timeString.append(" ");
		if(pHours == 1){
			timeString.append(context.getString(R.string.hour));

		}else{
			timeString.append(context.getString(R.string.hours));
		}
		return timeString.toString();
	}
	
	/**
	 * Parts that are zero or negative are left out, and the joiners are chosen to match. Example:
	 * 1, 2, 3 gives "1 hour, 2 minutes and 3 seconds", with the unit words taken from resources.
	 * 1, 0, 3 gives "1 hour and 3 seconds", and all zero gives an empty string.
	 */
	public static String hoursAndMinutesAndSecondsTtsString(Context context, int pHours, int pMinutes, int pSeconds){
		StringBuilder timeString = new StringBuilder();
		
		if(pHours > 0){
			timeString.append(hoursTtsString(context, pHours));
			// When all three parts are present the hours take a comma, since the step between
			// minutes and seconds adds the "and".
			if(pMinutes > 0 && pSeconds > 0){
				timeString.append(", ");
			}else if (pMinutes > 0 || pSeconds > 0) {
				timeString.append(" ");
				timeString.append(context.getString(R.string.and));
				timeString.append(" ");
			}
		}
		if(pMinutes > 0){
			timeString.append(minutesTtsString(context, pMinutes));
			if(pSeconds > 0){
				timeString.append(" ");
				timeString.append(context.getString(R.string.and));
				timeString.append(" ");
			}
		}
		if(pSeconds > 0){
			timeString.append(secondsTtsString(context, pSeconds));
		}
		return timeString.toString();
	}

    /**
     * Speaks the number one character at a time, each followed by a space, with '*' and '#'
     * replaced by resource words. Example: "1*2" becomes "1 ", the star word, then " 2 ", ending
     * with a trailing space.
     */
    public static String phoneNumberTtsString(Context context, String phoneNumber) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < phoneNumber.length(); i++) {
            switch (phoneNumber.charAt(i)) {

                case '*':
                    sb.append(context.getResources().getString(R.string.star));
                    break;
                case '#':
                    sb.append(context.getResources().getString(R.string.square));
                    break;
                default:
                    sb.append(phoneNumber.charAt(i));

            }
            sb.append(" ");
        }
        return sb.toString();
    }
}
