/*
 * Forwards its own Intent to CalendarMainView and passes that view's result back to its own
 * caller.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;

import com.melravel.handicalendar.shared.views.RootStartView;

public class CalendarView extends RootStartView {

	@Override
	protected Intent getStartingIntent() {
		return getCalendarIntent();
	}

	@Override
	protected String getUniqueName() {
		return "se.melravel.handicalendar.calendar.CalendarView";
	}

	@Override
	protected void handleOnActivityResult(final int resultCode, final Intent intent) {
		// Passes the inner view's result code and data back unchanged.
		setResult(resultCode, intent);
	}

	private Intent getCalendarIntent() {
		final Intent calledIntent = getIntent();
		final Intent calendarIntent = new Intent(calledIntent.getAction(), calledIntent.getData(), this,
				CalendarMainView.class);
		// Copies the caller's extras so the inner view sees the same action, data and extras.
		calendarIntent.putExtras(calledIntent);
		return calendarIntent;
	}

}
