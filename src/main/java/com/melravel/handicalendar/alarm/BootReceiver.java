/*
 * Logs each broadcast it receives and asks ActivityDao to set the next alarm. It never checks the
 * intent's action, so any broadcast delivered to it reschedules.
 */
package com.melravel.handicalendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.common.log.Logg;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logg.d("BootReceiver: received event, updating alarms");
		ActivityDao.setNextAlarm();
	}
}
