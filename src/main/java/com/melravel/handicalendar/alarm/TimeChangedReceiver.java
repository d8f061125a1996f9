/*
 * Recomputes the next calendar alarm through ActivityDao whenever a broadcast arrives; the intent
 * action is not checked, so any broadcast routed here does the same.
 */
package com.melravel.handicalendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.common.log.Logg;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logg.d("TimeChangedReceiver: System time was changes. Updating next alarm time.");
        ActivityDao.setNextAlarm();
    }
}
