/*
 * On each broadcast it receives, ignoring the context and intent, asks the shared CbAlarmManager
 * instance to update.
 */
package com.melravel.handicalendar.common.baseapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.alarm.CbAlarmManager;

public class SystemBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CbAlarmManager.getInstance().update();
	}
}
