/*
 * Forwards every received broadcast to the CbAlarmManager singleton, whose receive method checks
 * the action and time extra before acting.
 */
package com.melravel.handicalendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.common.log.Logg;

public class CbAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logg.d("CbAlarmReceiver: Received broadcast!");
        CbAlarmManager.getInstance().receive(intent);
    }
}
