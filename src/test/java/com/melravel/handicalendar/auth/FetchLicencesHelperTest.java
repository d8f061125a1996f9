package com.melravel.handicalendar.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.settings.AboutSettingView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.whale2.push.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FetchLicencesHelperTest {

    @Test
    public void licencePushThatFindsNoLicenceLogsOutAndTheLoginScreenSaysSo() throws Exception {
        WhaleStandInServer server = TestState.server();
        TestState.seedLoggedIn(server.getUrl());
        // The about screen is opened before the push arrives so the test can later see it finish
        // and start the login screen.
        AboutSettingView screen = Robolectric.buildActivity(AboutSettingView.class).setup().get();

        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage("license", null));

        // The logout leaves the token empty, so waiting for that keeps the checks below from
        // running before the push handling is done.
        Screens.await(() -> ConfigSettings.WHALE_X_AUTH_TOKEN.get().isEmpty());
        // containsAll checks that both requests were sent without fixing their order or ruling out
        // other requests.
        assertTrue(server.getRequests().containsAll(Arrays.asList(
                "GET /api/v1/license/portal/me", "DELETE /api/v1/auth/client")));
        assertTrue(screen.isFinishing());
        assertTrue(startedLogin(screen));

        // A fresh login screen is built because Robolectric records started activities without
        // launching them, and that screen is expected to open the message itself.
        WhaleLoginView login = Robolectric.buildActivity(WhaleLoginView.class).setup().get();
        MessageView message = Screens.open(login, MessageView.class).get();
        assertTrue(Screens.texts(message.getWindow().getDecorView()).contains(
                RuntimeEnvironment.getApplication().getString(R.string.license_expired_message)));
    }

    private static boolean startedLogin(AboutSettingView screen) {
        // Each getNextStartedActivity call removes one recorded intent, so the loop drains them
        // until one names the login screen; intents without a component are skipped.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WhaleLoginView.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
