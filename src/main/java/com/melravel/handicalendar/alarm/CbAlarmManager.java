/*
 * Schedules one system alarm for the earliest upcoming time reported by any registered
 * AlarmClient, plus a separate exact wakeup for a nightly refresh. Broadcasts arrive through
 * CbAlarmReceiver into receive, which either triggers the clients due at that time or just
 * recomputes. Each recompute in updateAlarm first cancels the pending client alarm, asks every
 * client for its next time at or after a reference time, sets the smallest, and re-arms the
 * nightly update. Both pending intents use REQUEST_CODE but differ by action, so they are
 * cancelled and replaced independently.
 */
package com.melravel.handicalendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateUtils;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;

import java.util.ArrayList;
import java.util.List;

public class CbAlarmManager {
    private static final String ALARM_ACTION = "com.melravel.handicalendar.common.alarm.RECEIVE_ALARM";
    private static final String ALARM_TIME = "com.melravel.handicalendar.common.alarm.ALARM_TIME";
    private static final String NIGHTLY_UPDATE_ALARM_ACTION = "com.melravel.handicalendar.common.alarm.UPDATE_ALARM";
    /**
     * An alarm delivered more than this long before its target time counts as early; 10 000 ms.
     */
    private static final long EARLY_ALARM_THRESHOLD = 10 * DateUtils.SECOND_IN_MILLIS;
    private static final int REQUEST_CODE = 9999;

    /**
     * Created lazily by getInstance; the same first call also registers the broadcast receiver, so
     * registration happens only while this is still null.
     */
    private static CbAlarmManager mInstance = null;

    /**
     * Polled on every recompute and trigger; duplicates are not filtered, so a client added twice
     * is asked and triggered twice.
     */
    private List<AlarmClient> mClients = new ArrayList<>();

    private CbAlarmManager() {}

    public static CbAlarmManager getInstance() {
        if (mInstance == null) {
            mInstance = new CbAlarmManager();
            IntentFilter filter = new IntentFilter();
            filter.addAction(NIGHTLY_UPDATE_ALARM_ACTION);
            filter.addAction(ALARM_ACTION);
            BroadcastReceiver receiver = new CbAlarmReceiver();
            // From Android 13 a dynamically registered receiver must state whether it is exported;
            // this one accepts broadcasts only from the app itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                RootProject.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                RootProject.getContext().registerReceiver(receiver, filter);
        }
        return mInstance;
    }

    public void registerClient(AlarmClient client) {
        Logg.d("CbAlarmManager: Register alarm client " + client.getClass().getSimpleName());
        mClients.add(client);
        // Recompute at once so the new client's next time is included in the scheduled alarm.
        update();
    }

    public void update() {
        long now = System.currentTimeMillis();
        updateAlarm(now);
    }

    void receive(Intent intent) {
        if (isIncomingAlarm(intent)) {
            // The default 0 is never used, because isIncomingAlarm already required the extra.
            long time = intent.getLongExtra(ALARM_TIME, 0);
            onAlarm(time);
        }
        else if (isNightlyUpdate(intent)) {
            long myTime = intent.getLongExtra(ALARM_TIME, 0);
            Logg.d("CbAlarmManager: Nightly update incoming with time "
                    + new HandiDate(myTime).format("yyyy-MM-dd HH:mm:ss"));
            // Recomputes from just after the scheduled nightly time, so a client alarm at exactly
            // that instant is not scheduled again.
            updateAlarm(myTime + 1);
        }
    }

    private static boolean isNightlyUpdate(Intent intent) {
        return NIGHTLY_UPDATE_ALARM_ACTION.equals(intent.getAction())
                && intent.hasExtra(ALARM_TIME);
    }

    private static boolean isIncomingAlarm(Intent intent) {
        return ALARM_ACTION.equals(intent.getAction())
                && intent.hasExtra(ALARM_TIME);
    }

    private void onAlarm(long time) {
        Logg.d("CbAlarmManager: New alarm incoming with time "
                + new HandiDate(time).format("yyyy-MM-dd HH:mm:ss"));

        //Sometimes the alarm manager notifies a bit too early, schedule a new alarm
        //and wait for it to notify again.
        if (didAlarmManagerNotifyEarly(time)) {
            rescheduleCurrentAlarm(time);
        }
        else {
            triggerClientsAndUpdate(time);
        }
    }

    private static boolean didAlarmManagerNotifyEarly(long time) {
        // Example with target 12:00:00.000: delivery at 11:59:55 is inside the 10 s window and
        // counts as on time, while delivery at 11:59:45 is early and is rescheduled.
        return System.currentTimeMillis() < time - EARLY_ALARM_THRESHOLD;
    }

    private void rescheduleCurrentAlarm(long time) {
        Logg.d("CbAlarmManager: AlarmManager notified to early, rescheduling the alarm. Ignore if system time was changed");
        // Re-arms at the same target, since updateAlarm(time) still accepts client times equal to
        // time.
        updateAlarm(time);
    }

    private void triggerClientsAndUpdate(long time) {
        for (AlarmClient client : mClients) {
            long next = client.getNextAlarm(time);
            // Only clients whose next alarm is exactly this time fire; a client whose next time
            // moved since scheduling is skipped.
            if (next == time) {
                Logg.d("CbAlarmManager: Trigger alarm for client: " + client.getClass().getSimpleName());
                client.onAlarm(time);
            }
        }
        // Searching from time + 1 excludes the alarm that just fired; with time, clients would
        // report it again and it would be re-armed for the same moment.
        updateAlarm(time + 1);
    }

    private void updateAlarm(long time) {
        // Cancelling first means that when no client has a time left, no earlier alarm stays
        // pending.
        cancelAnyOldAlarms();

        long min = Long.MAX_VALUE;
        boolean alarmExists = false;
        for (AlarmClient client : mClients) {
            long next = client.getNextAlarm(time);
            // Times before the reference are ignored; e.g. with time 1200 and clients reporting
            // 1000 and 1500, min becomes 1500.
            if (next >= time) {
                min = Math.min(next, min);
                alarmExists = true;
            }
        }

        //Only set a new alarm if any exists
        if (alarmExists) {
            setAlarmAt(min);
        }
        // Re-armed on every recompute, whether or not a client alarm was set.
        setNightlyUpdate();
    }

    /**
     * Takes the current date from HandiDate, moves it forward one day and applies setTime(0); the
     * result in ms is the nightly trigger time.
     */
    private static long getNextNightlyUpdateTime() {
        HandiDate hd = new HandiDate();
        hd.addDays(1);
        hd.setTime(0);
        return hd.getDateTimeInMs();
    }

    private static void setAlarmAt(long time) {
        Logg.d("CbAlarmManager: Setting next alarm at " + new HandiDate(time).format("yyyy-MM-dd HH:mm:ss"));
        // setAlarmClock fires at the exact time, also in device idle modes, unlike the inexact set
        // calls.
        getAlarmManager().setAlarmClock(
                new AlarmManager.AlarmClockInfo(time, PendingIntent.getActivity(RootProject.getContext(), 0,
                        new Intent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)),
                getAlarmPendingIntentWithTime(time)
        );
    }

    private static void setNightlyUpdate() {
        long nextUpdateTime = getNextNightlyUpdateTime();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(RootProject.getContext(),
                REQUEST_CODE, new Intent(NIGHTLY_UPDATE_ALARM_ACTION)
                        .putExtra(ALARM_TIME, nextUpdateTime), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = getAlarmManager();
        // Any earlier nightly alarm matching this intent is dropped before the new exact one is
        // set, leaving a single nightly alarm.
        mgr.cancel(pendingIntent);
        Logg.d("CbAlarmManager: Setting next nightly update to " + new HandiDate(nextUpdateTime).format("yyyy-MM-dd HH:mm:ss"));
        mgr.setExact(AlarmManager.RTC_WAKEUP, nextUpdateTime, pendingIntent);
    }

    private static PendingIntent getAlarmPendingIntentWithTime(long time) {
        Intent i = new Intent(ALARM_ACTION);
        i.putExtra(ALARM_TIME, time);
        // Explicit target class; extras are not part of PendingIntent matching, so intents
        // carrying any time resolve to the same pending intent.
        i.setClass(RootProject.getContext(), CbAlarmReceiver.class);
        return PendingIntent.getBroadcast(RootProject.getContext(), REQUEST_CODE, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void cancelAnyOldAlarms() {
        // The 0 time does not matter: matching uses action, class and request code, so this
        // cancels whichever client alarm is pending.
        getAlarmManager().cancel(getAlarmPendingIntentWithTime(0));
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager)RootProject.getContext().getSystemService(Context.ALARM_SERVICE);
    }
}
