package com.melravel.handicalendar.whale2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.message.CredentialsMessageFactory;
import com.melravel.handicalendar.whale2.sync.WhaleSyncJobService;
import com.google.firebase.messaging.RemoteMessage;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    private WhaleStandInServer mServer;
    private PushMessagingService mService;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
        mService = Robolectric.setupService(PushMessagingService.class);
    }

    @Test
    public void calendarPushSchedulesASyncJobThatFetchesTheChange() throws Exception {
        // The activity exists only on the server, so its title can reach the local database only
        // through the sync that the job runs.
        mServer.putItem(WhaleStandInServer.ACTIVITIES, TestState.OWNER_ID, "{\"id\":\"b1\",\"title\":\"Ride\","
                + "\"timezone\":\"UTC\",\"icon\":\"\",\"startTime\":0,\"endTime\":0,\"secretExemptions\":[],\"fileId\":\"\"}");

        mService.onMessageReceived(new RemoteMessage("calendar", Collections.emptyMap()));

        // The shadow scheduler only records the job, so the test checks the job's target service
        // and then creates and starts that service itself.
        JobInfo job = shadowOf(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class)).getPendingJob(1);
        assertEquals(WhaleSyncJobService.class.getName(), job.getService().getClassName());
        WhaleSyncJobService jobService = Robolectric.setupService(WhaleSyncJobService.class);
        // True from onStartJob means the work goes on after the call, so the database is read only
        // after the shadow reports jobFinished.
        assertTrue(jobService.onStartJob(null));
        Screens.await(() -> shadowOf(jobService).getIsJobFinished());
        assertEquals("Ride", ActivityDao.getWhaleActivityById("b1").getTitle());
    }

    @Test
    public void onlyAChangedTokenIsSentAsThePushAddress() {
        // push-1 is the registration id the logout test expects after seeding, so only push-2
        // should lead to the single PUT checked below.
        mService.onNewToken("push-1");
        mService.onNewToken("push-2");
        Screens.await(() -> "push-2".equals(mServer.getPushAddress()));
        assertEquals(Collections.singletonList("PUT /api/v1/auth/client/address"), mServer.getRequests());
        assertEquals("push-2", ConfigSettings.WHALE_PUSH_REG_ID.get());
    }

    @Test
    public void credentialsPushLogsOutAndLeavesAMessageForTheLoginScreen() {
        mService.onMessageReceived(new RemoteMessage("credentials", Collections.emptyMap()));
        Screens.await(() -> ConfigSettings.WHALE_X_AUTH_TOKEN.get().isEmpty());
        // The logout DELETE must be the only request, with no renewal or other call before it.
        assertEquals(Collections.singletonList("DELETE /api/v1/auth/client"), mServer.getRequests());
        assertTrue(new CredentialsMessageFactory().hasUnnotifiedMessage());
    }
}
