/*
 * Schedules licence-expiry reminders three months, three weeks and three days before the stored
 * licence end date, and shows a message when one fires. getNextAlarm picks the earliest reminder
 * that has not yet passed, measured from the end date moved to 14:00. onAlarm works out how long
 * is left, maps that to one of the three reminder texts and opens MessageView from the application
 * context.
 */
package com.melravel.handicalendar.auth;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.alarm.AlarmClient;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.views.MessageView;

public class LicenseAlarmClient implements AlarmClient {

	/**
	 * A month is counted as 30 days. The int product 3*30*24*60*60 = 7,776,000 fits in an int, and
	 * the final multiplication by 1000L widens the result to long (7,776,000,000 ms).
	 */
	private static final long THREE_MONTHS = 3 * 30 * 24 * 60 * 60 * 1000L;
	private static final long THREE_WEEKS = 3 * 7 * 24 * 60 * 60 * 1000L;
	private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000L;

	@Override
	public long getNextAlarm(long currentTimeInMs) {

		// Every reminder is measured from 14:00 on the end day, so alarms fire at that time of
		// day.
		long licenseEndTime  = setAppropriateTimeOfDay(ConfigSettings.WHALE_LICENSE_END_DATE.get());
		long timeRemaining = licenseEndTime - currentTimeInMs;

		// For example, with 100 days remaining the alarm is set 90 days before the end. With 30
		// days remaining it is set 21 days before. With less than three days remaining the method
		// returns 0.
		if (timeRemaining >= THREE_MONTHS) {
			return getThreeMonthsReminderBefore(licenseEndTime);
		} else if (timeRemaining >= THREE_WEEKS) {
			return getThreeWeeksReminderBefore(licenseEndTime);
		} else if (timeRemaining >= THREE_DAYS) {
			return getThreeDaysReminderBefore(licenseEndTime);
		}

		return 0;
	}

	@Override
	public void onAlarm(long timeToAlarm) {
		// The alarm's own time is used as "now" when computing the time left.
		long timeLeft = getTimeLeftInMs(timeToAlarm);
		String textToShow = getMessageText(timeLeft);
		openMessageWithText(textToShow);
	}

	private static long getThreeMonthsReminderBefore(long licenseEndTime) {
		return licenseEndTime - THREE_MONTHS;
	}

	private static long getThreeWeeksReminderBefore(long licenseEndTime) {
		return licenseEndTime - THREE_WEEKS;
	}

	private static long getThreeDaysReminderBefore(long licenseEndTime) {
		return licenseEndTime - THREE_DAYS;
	}

	private static long setAppropriateTimeOfDay(long licenseEndDate) {
		final HandiDate handiDate = new HandiDate(licenseEndDate);
		handiDate.setTime(14, 0);
		return handiDate.getDateTimeInMs();
	}

	private static long getTimeLeftInMs(long currentTimeInMs) {
		final HandiDate endDate = new HandiDate(ConfigSettings.WHALE_LICENSE_END_DATE.get());
		// The end date and the current date are normalised with the same setTime(0) call, so their
		// difference does not depend on the alarm's own time of day.
		endDate.setTime(0);
		final HandiDate currentDate = new HandiDate(currentTimeInMs);
		currentDate.setTime(0);
		return endDate.getDateTimeInMs() - currentDate.getDateTimeInMs();
	}

	private static String getMessageText(long timeLeftInMs) {
		// One hour is 3,600,000 ms. For example, 20 days and 23 hours left still matches the
		// three-weeks text.
		final long difference = 60 * 60 * 1000L;

		//Allow up to one hour of error around each reminder interval.

		if ((timeLeftInMs >= (THREE_MONTHS - difference)) &&
				(timeLeftInMs <= (THREE_MONTHS + difference))) {
			return String.format(RootProject.getContext().getString(R.string.support_license_ending),
					RootProject.getContext().getString(R.string.three_months));

		} else if ((timeLeftInMs >= (THREE_WEEKS - difference)) &&
				(timeLeftInMs <= (THREE_WEEKS + difference))) {
			return String.format(RootProject.getContext().getString(R.string.support_license_ending),
					RootProject.getContext().getString(R.string.three_weeks));

			
		} else if ((timeLeftInMs >= (THREE_DAYS - difference)) &&
				(timeLeftInMs <= (THREE_DAYS + difference))) {
			return String.format(RootProject.getContext().getString(R.string.support_license_ending),
					RootProject.getContext().getString(R.string.three_days));
			
		}
		// When no interval matches, the problem is logged through logAndCrasch and an empty string
		// is returned; onAlarm still opens a message with it.
		Logg.logAndCrasch("LicenseAlarmClient: The time left did not match any of the reminder intervals! Time left: " + timeLeftInMs);
		return "";
	}

	private static void openMessageWithText(String textToShow) {
		final Intent intent = new Intent(RootProject.getContext(), MessageView.class);
		// Starting an activity from a non-Activity context such as the application context
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(textToShow, 0, 0);
		intent.putExtra("messageViewData", messageViewData);
		RootProject.getContext().startActivity(intent);
	}
}
