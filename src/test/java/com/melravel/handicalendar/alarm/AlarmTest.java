/*
 * Tests seed a logged-in state, store WhaleActivity rows through ActivityDao, then find the alarm
 * that CbAlarmManager keeps for CbAlarmReceiver in the shadow AlarmManager and fire it. The fire
 * helper builds the AlarmView that the receiver asked for, and the tests drive it through toolbar
 * buttons and Screens helpers. They check snooze, info and sign-off, rescheduling after boot or a
 * clock change, reminders, notifications, early or late delivery and looping of the sound. mApp
 * and mAlarmManager come from setUp, and each helper reads the shared scheduled alarm through
 * scheduledAlarm.
 */
package com.melravel.handicalendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.application.CalendarAppStarter;
import com.melravel.handicalendar.calendar.ActivityInfoView;
import com.melravel.handicalendar.calendar.AlarmSoundSettingsView;
import com.melravel.handicalendar.calendar.AlarmView;
import com.melravel.handicalendar.calendar.CalendarMessageView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** C11: activity alarms through AlarmManager and CbAlarmReceiver, AlarmView or the notification, and rescheduling. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Five minutes in milliseconds (5 × 60 × 1000). It serves as the snooze step, the reminder
     * offset and the gap between activities.
     */
    private static final long FIVE_MINUTES = 300000L;

    private Application mApp;
    private AlarmManager mAlarmManager;

    /**
     * The order matters: forgetEarlierTests clears ConfigSettings, so seeding the login before it
     * would wipe it. Granting permissions keeps RootView from starting permission requests, which
     * would otherwise show up among the started activities.
     */
    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        mApp = RuntimeEnvironment.getApplication();
        mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Turns on the snooze button that the first test presses as toolbar button 0.
        new HandiPreferences(mApp).getEditor().putBoolean(mApp.getString(R.string.setting_snoozebutton), true).commit();
    }

    @Test
    public void alarmShowsAlarmViewSnoozesShowsInfoSignsOffAndIsRescheduledAfterBootAndClockChange() {
        // The system may deliver an alarm up to ten seconds early, so one that starts in a few
        // seconds is due as soon as it is scheduled.
        long swim = System.currentTimeMillis() + 8000L;
        add("Swim", swim);
        // With no reminder, the scheduled trigger is the start time itself.
        assertEquals(swim, scheduledAlarm().getTriggerAtMs());

        ActivityController<AlarmView> view = fire();
        assertTrue(Screens.texts(view.get().getWindow().getDecorView()).contains("Swim"));
        // Runs main-looper work that was posted with a delay of up to one second before any
        // toolbar button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.clickToolbar(view.get(), R.id.toolbar, 0);
        assertTrue(view.get().isFinishing());
        // Snoozing sets the alarm again five minutes on, at swim + 300000.
        assertEquals(swim + FIVE_MINUTES, scheduledAlarm().getTriggerAtMs());

        // OK shows the activity's info item, then asks whether it is done
        long dentist = System.currentTimeMillis() + 8000L;
        // The dentist starts about eight seconds ahead, while swim now waits until about 300
        // seconds ahead. The dentist's alarm is therefore the one that fires next.
        String dentistId = add("Dentist", dentist);
        // Gives the dentist an info item, so pressing OK goes on to ActivityInfoView.
        ActivityDao.updateInfoForWhaleActivity(dentistId, WebAddressInfoData.fromWebAddress("example.org"));
        view = fire();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.clickToolbar(view.get(), R.id.toolbar, 4);
        ActivityController<ActivityInfoView> info = Screens.open(view.get(), ActivityInfoView.class);
        assertTrue(Screens.texts(info.get().findViewById(R.id.info_area)).contains("example.org"));
        Screens.clickToolbar(info.get(), R.id.toolbar, 4);
        // Finishes the info screen as the system would and hands its result to the alarm screen,
        // which then opens the sign-off question.
        Screens.answer(view, info);
        ActivityController<CalendarMessageView> signOff = Screens.open(view.get(), CalendarMessageView.class);
        Screens.clickToolbar(signOff.get(), R.id.toolbar, 4);
        Screens.answer(view, signOff);
        assertTrue(view.get().isFinishing());
        // The instance is looked up by the dentist's start time, which is the occurrence that was
        // signed off.
        ActivityInstance signedOff = ActivityDao.getWhaleActivityById(dentistId).getInstance(dentist);
        assertTrue(signedOff.isSignedOff());

        // For each broadcast, the alarm is removed first, so a non-null alarm afterwards proves
        // the app scheduled it again from stored data. The signed-off dentist is not among what is
        // rebuilt, so the snoozed swim at swim + 300000 is the next alarm.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            mAlarmManager.cancel(scheduledAlarm().operation);
            assertNull(scheduledAlarm());
            mApp.sendBroadcast(new Intent(action));
            Screens.idle();
            assertEquals(swim + FIVE_MINUTES, scheduledAlarm().getTriggerAtMs());
        }
    }

    @Test
    public void aReminderBeforeTheStartShowsAsAReminderAndIsReadOut() {
        new HandiPreferences(mApp).getEditor().putBoolean(mApp.getString(R.string.setting_use_TTS), true).commit();
        // The start is now + 308000, so the reminder falls at start − 300000 = now + 8000. That is
        // within the early window, so it is due at once.
        long start = System.currentTimeMillis() + FIVE_MINUTES + 8000L;
        addWithReminder("Swim", start);
        assertEquals(start - FIVE_MINUTES, scheduledAlarm().getTriggerAtMs());

        ActivityController<AlarmView> view = fire();
        List<String> shown = Screens.texts(view.get().getWindow().getDecorView());
        assertTrue(shown.contains(mApp.getString(R.string.reminder)));
        assertTrue(shown.contains("Swim"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // with speech on, a tapped row is read out
        Screens.clickToolbar(view.get(), R.id.toolbar, 2);
        Screens.clickRow(view.get(), "Swim");
        // Checks with endsWith because the spoken text only has to end in the title.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().endsWith("Swim"));
        Screens.clickToolbar(view.get(), R.id.toolbar, 4);
        assertTrue(view.get().isFinishing());
        // After OK on the reminder, the next alarm is the activity's own start.
        assertEquals(start, scheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aReminderDueWithAnAlarmIsShownFirst() {
        // Dentist's reminder and Swim's start both fall at start − 300000. The two are due at the
        // same moment, and the screen must show the reminder.
        long start = System.currentTimeMillis() + FIVE_MINUTES + 8000L;
        addWithReminder("Dentist", start);
        add("Swim", start - FIVE_MINUTES);

        List<String> shown = Screens.texts(fire().get().getWindow().getDecorView());
        assertTrue(shown.contains(mApp.getString(R.string.reminder)));
        assertTrue(shown.contains("Dentist"));
    }

    @Test
    public void withTheNotificationSettingTheAlarmIsANotificationOnItsChannel() {
        // A value of 1 in this setting makes the alarm a notification instead of a screen.
        new HandiPreferences(mApp).getEditor().putInt(mApp.getString(R.string.setting_use_alarm_notification), 1).commit();
        add("Swim", System.currentTimeMillis() + 8000L);
        // Fired directly rather than through fire, because no screen is expected to start.
        shadowOf(mAlarmManager).fireAlarm(scheduledAlarm());
        Screens.idle();

        assertNull(shadowOf(mApp).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(HandiCalendarAlarmClient.NOTIFY_ID);
        // Only Dentist is checkable in the shared add helper, and this activity is too, which
        // decides the channel checked below.
        assertEquals("Swim", shadowOf(notification).getContentText().toString());
        // a checkable activity's alarm goes to the channel made at app start for alarms with confirm
        assertEquals(HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.get(), notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlarmView.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void anAlarmDeliveredEarlyIsSetAgainAndOneTooLateIsDropped() {
        // One minute ahead is beyond the ten-second early window. The receiver sets the same time
        // again and shows nothing.
        long soon = System.currentTimeMillis() + 60000L;
        add("Swim", soon);
        shadowOf(mAlarmManager).fireAlarm(scheduledAlarm());
        Screens.idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(soon, scheduledAlarm().getTriggerAtMs());

        // delivered eleven minutes after its time
        long late = System.currentTimeMillis() - 11 * 60000L;
        add("Dentist", late);
        // Builds by hand an intent for CbAlarmReceiver that carries an alarm time eleven minutes
        // in the past, imitating a late delivery.
        mApp.sendBroadcast(new Intent("com.melravel.handicalendar.common.alarm.RECEIVE_ALARM")
                .setClass(mApp, CbAlarmReceiver.class)
                .putExtra("com.melravel.handicalendar.common.alarm.ALARM_TIME", late));
        Screens.idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void theAlarmReceiversProcessGetsTheAlarmClient() throws Exception {
        // Reads the process name that the manifest gives the receiver, so onProcessStart runs as
        // it would in that process.
        ActivityInfo receiver = mApp.getPackageManager().getReceiverInfo(new ComponentName(mApp, CbAlarmReceiver.class), 0);
        Field clients = CbAlarmManager.class.getDeclaredField("mClients");
        clients.setAccessible(true);
        // Counts the clients before the call, since Applications of earlier tests in this class
        // loader have already added theirs to the one CbAlarmManager.
        int before = ((List<?>) clients.get(CbAlarmManager.getInstance())).size();
        new CalendarAppStarter().onProcessStart(receiver.processName, false);
        assertEquals(before + 1, ((List<?>) clients.get(CbAlarmManager.getInstance())).size());
    }

    /**
     * Start and end are equal, and the activity is checkable, so it can be signed off and its
     * notification uses the with-confirm channel. Returns the id that ActivityDao gave the stored
     * activity.
     */
    private static String add(String title, long start) {
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle(title);
        activity.setStartTime(start);
        activity.setEndTime(start);
        activity.setAlarmType(101);
        activity.setCheckable(true);
        activity.setTimezone(TimeZone.getDefault().getID());
        ActivityDao.addOrUpdateWhaleActivity(activity);
        return activity.getId();
    }

    /** An activity with a reminder five minutes before its start. */
    private static void addWithReminder(String title, long start) {
        // Unlike add, it is not checkable and returns nothing.
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle(title);
        activity.setStartTime(start);
        activity.setEndTime(start);
        activity.setAlarmType(101);
        activity.setTimezone(TimeZone.getDefault().getID());
        Reminders reminders = new Reminders();
        // 300000 fits easily in an int.
        reminders.addReminder((int) FIVE_MINUTES);
        activity.setRemindersBefore(reminders);
        ActivityDao.addOrUpdateWhaleActivity(activity);
    }

    @Test
    public void theSignalChosenInTheAlarmSoundSettingsPlaysOnceWhereOtherTimesRepeat() throws Exception {
        // Every media source reports 2000 ms of play and no preparation delay, so the player can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Field player = AlarmView.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        // Each round stores a new activity that is due at once and fires its own AlarmView with
        // the chosen setting.
        for (int alarmingTime : new int[] {AlarmSoundSettingsView.ALARM_TIME_SIGNAL, AlarmSoundSettingsView.ALARM_TIME_5_MIN}) {
            new HandiPreferences(mApp).getEditor().putInt(mApp.getString(R.string.setting_alarming_time), alarmingTime).commit();
            add("Swim", System.currentTimeMillis() + 8000L);
            ActivityController<AlarmView> view = fire();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MediaPlayer sound = (MediaPlayer) player.get(view.get());
            // The signal setting must not loop, and the five-minute setting must loop.
            assertEquals(alarmingTime != AlarmSoundSettingsView.ALARM_TIME_SIGNAL, sound.isLooping());
        }
    }

    /** Lets AlarmManager fire the scheduled CbAlarmReceiver alarm and starts the screen it asks for. */
    private ActivityController<AlarmView> fire() {
        // Each test has at most one alarm for CbAlarmReceiver scheduled, so firing it delivers the
        // current one.
        shadowOf(mAlarmManager).fireAlarm(scheduledAlarm());
        Screens.idle();
        Intent alarmView = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlarmView.class.getName(), alarmView.getComponent().getClassName());
        // Each earlier test's Application registered its alarm client with the one CbAlarmManager
        // of this class loader, and each client asks for the screen.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            continue;
        }
        // Builds the screen from the first intent, so it gets the extras the receiver put in.
        return Robolectric.buildActivity(AlarmView.class, alarmView).setup();
    }

    /** The alarm that CbAlarmManager keeps for CbAlarmReceiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        // Skips alarms for other receivers and keeps the one whose saved intent names
        // CbAlarmReceiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mAlarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && CbAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
