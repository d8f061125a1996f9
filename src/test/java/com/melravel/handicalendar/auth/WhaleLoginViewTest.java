package com.melravel.handicalendar.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.standin.WhaleStandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WhaleLoginViewTest {

    private WhaleStandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // A server is taken before each test so that each request-log assertion covers only that
        // test's requests.
        mServer = TestState.server();
    }

    @Test
    public void loginRunsTheChainAndEndsInTheNoLicenceMessage() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_no_license),
                logIn("anna", TestState.PASSWORD));

        assertEquals(Arrays.asList("POST /api/v1/auth/client/me", "GET /api/v1/entity/me", "GET /api/v1/license/portal/me"),
                mServer.getRequests());
        // The push registration id stored on the device must reach the server during the login
        // chain.
        assertEquals(ConfigSettings.WHALE_PUSH_REG_ID.get(), mServer.getPushAddress());
        // Although the login request itself succeeded, the missing licence leaves the app logged
        // out with no token kept.
        assertFalse(ConfigSettings.WHALE_AUTHENTICATED.get());
        assertEquals("", ConfigSettings.WHALE_X_AUTH_TOKEN.get());
    }

    @Test
    public void wrongPasswordShowsTheAuthorizationMessage() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.log_in_error_authorization),
                logIn("anna", "wrong"));
        // Only the login request is sent, so a failed authorization stops the chain before the
        // entity and licence calls.
        assertEquals(Arrays.asList("POST /api/v1/auth/client/me"), mServer.getRequests());
    }

    /** Types user name and password into the login screen, clicks log in and returns the message shown. */
    private static String logIn(String user, String password) {
        ActivityController<WhaleLoginView> controller = Robolectric.buildActivity(WhaleLoginView.class).setup();
        WhaleLoginView login = controller.get();
        // Each button starts a text input screen, which is answered with the value under the extra
        // that the login screen reads back, as if the user had typed it.
        for (int button : new int[] {R.id.user_name_button, R.id.password_button}) {
            login.findViewById(button).performClick();
            Intent input = shadowOf(login).getNextStartedActivity();
            Screens.answer(controller, input, Activity.RESULT_OK,
                    new Intent().putExtra("handiTextInputResult", button == R.id.user_name_button ? user : password));
        }
        // performClick returns true only when a click listener ran, so this also checks that the
        // login button is wired.
        assertTrue(login.findViewById(R.id.login_button).performClick());
        // A one-element array lets the lambda hand out the intent it finds; intents for other
        // screens are removed while waiting and skipped.
        Intent[] message = new Intent[1];
        Screens.await(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MessageView.class.getName())) {
                message[0] = next;
            }
            return message[0] != null;
        });
        return ((MessageView.MessageViewData) message[0].getParcelableExtra("messageViewData")).getText();
    }
}
