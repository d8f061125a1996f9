package com.melravel.handicalendar.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.CalendarView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.whale2.sync.WhaleSyncService;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class InitialSyncActivityTest {

    private static final String APPLY = "POST /api/v1/entity/42/apply-base-data/en-memoplanner-1";

    /**
     * Fresh from TestState for each test; the tests read its recorded requests and stored items.
     */
    private WhaleStandInServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstSyncOfAnEmptyAccountAppliesTheBaseDataAndOpensTheCalendar() {
        DownloadInstallFilesActivity install = syncAndOpenBaseData();
        Screens.clickToolbar(install, R.id.toolbar, 4);
        Screens.clickToolbar(install, R.id.toolbar, 4);

        Activity done = answerMessage(install, R.string.import_default_data_success_text);
        // Exactly one apply request is expected; a repeated POST would count 2 and fail.
        assertEquals(1, mServer.getRequests().stream().filter(APPLY::equals).count());
        // The applied base data leaves exactly one sortable item for the test owner.
        assertEquals(1, mServer.getItems(WhaleStandInServer.SORTABLE_ITEMS, TestState.OWNER_ID).size());
        // Once the success message is answered with OK, the screen finishes itself.
        assertTrue(done.isFinishing());
        assertEquals(CalendarView.class.getName(), next(done, CalendarView.class).getComponent().getClassName());
    }

    @Test
    public void anAccountWithDataOnTheServerIsNotEmptyForTheBaseData() throws Exception {
        // One activity already stored on the server makes the account non-empty, so applying base
        // data fails with the not-empty message.
        mServer.putItem(WhaleStandInServer.ACTIVITIES, TestState.OWNER_ID,
                "{\"id\":\"a1\",\"title\":\"Swim\",\"timezone\":\"UTC\",\"icon\":\"\",\"startTime\":0,\"duration\":0,"
                        + "\"secretExemptions\":[],\"fileId\":\"\"}");
        DownloadInstallFilesActivity install = syncAndOpenBaseData();
        Screens.clickToolbar(install, R.id.toolbar, 4);

        Activity done = answerMessage(install, R.string.import_default_data_apply_fail_not_empty);
        // The apply request is still sent; only its presence is checked here, not its count.
        assertTrue(mServer.getRequests().contains(APPLY));
        assertEquals(CalendarView.class.getName(), next(done, CalendarView.class).getComponent().getClassName());
    }

    /** Starts the first sync as the system would (the bound service, its alarm) and opens the base-data screen it leads to. */
    private DownloadInstallFilesActivity syncAndOpenBaseData() {
        // The service is created here, and its binder is registered so that a bindService call for
        // this component receives it.
        ServiceController<WhaleSyncService> sync = Robolectric.buildService(WhaleSyncService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, WhaleSyncService.class),
                sync.get().onBind(new Intent()));
        // setup() runs the activity through create, start and resume, which is when it schedules
        // the sync alarm.
        ActivityController<InitialSyncActivity> initial = Robolectric.buildActivity(InitialSyncActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // Only alarms whose PendingIntent starts a service are fired; alarms without an operation,
        // or ones aimed at activities or broadcasts, are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isService()) {
                alarms.fireAlarm(alarm);
            }
        }
        // Firing the alarm only records the service start, so the command is delivered by hand
        // with flags 0 and start id 1.
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(WhaleSyncService.class.getName(), start.getComponent().getClassName());
        sync.withIntent(start).startCommand(0, 1);

        Screens.await(() -> initial.get().isFinishing());
        // The first sync ends by starting the base-data screen, which is built from that intent so
        // it gets the same extras.
        Intent next = next(initial.get(), DownloadInstallFilesActivity.class);
        DownloadInstallFilesActivity install = Robolectric.buildActivity(DownloadInstallFilesActivity.class, next).setup().get();
        // The screen is ready only after the base-data GET has reached the server and the
        // voice-fetching view is hidden again.
        Screens.await(() -> mServer.getRequests().contains("GET /api/v1/base-data")
                && !install.findViewById(R.id.download_fetching_available_voices).isShown());
        return install;
    }

    /** Waits for the message the screen shows, checks its text and hands its OK back. */
    private static Activity answerMessage(DownloadInstallFilesActivity install, int text) {
        // One-element array so the lambda can keep the found intent; once it is set, the
        // short-circuit stops further next() calls from taking more started intents.
        Intent[] message = new Intent[1];
        Screens.await(() -> message[0] != null || (message[0] = next(install, MessageView.class)) != null);
        // The message text travels in the "messageViewData" parcelable; it must match the string
        // resource the caller expects.
        assertEquals(install.getString(text), ((MessageView.MessageViewData) message[0].getParcelableExtra("messageViewData")).getMessage());
        // RESULT_OK with an empty intent plays the user's OK on the message screen.
        shadowOf(install).receiveResult(message[0], Activity.RESULT_OK, new Intent());
        return install;
    }

    /** The next screen of the given type that the activity started, skipping the system's permission screens. */
    private static Intent next(Activity activity, Class<? extends Activity> type) {
        // Each call pops one started intent; non-matching ones, including intents with no
        // component, are dropped. The loop returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
