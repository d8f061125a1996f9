/*
 * Checks the start of the program under Robolectric. The Application is a RootApplication that has
 * written its system files and registered sync, info and alarm clients before any test code runs.
 * The tests then check the launcher sending a logged-out user to WhaleLoginView, the login button
 * waiting for both fields and RootView asking for permissions one at a time. They also check that
 * the logout broadcast sends the screen to login. The screens are built directly with Robolectric,
 * and the type helper answers the text input screen the login view starts.
 */
package com.melravel.handicalendar.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.alarm.CbAlarmManager;
import com.melravel.handicalendar.auth.WhaleLoginView;
import com.melravel.handicalendar.calendar.CalendarView;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.settings.AboutSettingView;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersClientsAndShowsLoginWhenLoggedOut() throws Exception {
        // Robolectric creates the Application from the manifest before the test body, so these
        // checks see what its start did.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RootApplication);
        assertTrue(new File(HandiUtil.getSystemPath(), "version.ini").exists());
        assertTrue(WhaleSynchronizer.containsClient("calendar"));
        assertTrue(WhaleSynchronizer.containsClient("dataItem"));
        assertTrue(WhaleSynchronizer.containsClient("storage"));
        // Checked as at least a count, because static client lists can still hold entries from
        // Applications of earlier tests in this class loader.
        assertTrue(HandiInfoProvider.getHandiInfoItemClients().size() >= 9);
        Field clients = CbAlarmManager.class.getDeclaredField("mClients");
        clients.setAccessible(true);
        assertTrue(((List<?>) clients.get(CbAlarmManager.getInstance())).size() >= 2);

        // Clearing the stored settings leaves the user logged out, so the launcher must go on to
        // WhaleLoginView.
        TestState.forgetEarlierTests();
        CalendarView launcher = Robolectric.buildActivity(CalendarView.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WhaleLoginView.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginButtonStaysDisabledUntilUserNameAndPasswordAreGiven() {
        ActivityController<WhaleLoginView> controller = Robolectric.buildActivity(WhaleLoginView.class).setup();
        WhaleLoginView login = controller.get();
        assertFalse(login.findViewById(R.id.login_button).isEnabled());

        // Entering only the user name must not enable the button. Entering the password as well
        // must enable it.
        type(controller, R.id.user_name_button, "anna");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        type(controller, R.id.password_button, "secret");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void aScreenAsksForOnePermissionAtATimeAndLeavesForLoginOnTheLogoutBroadcast() {
        // Logged in, so the screen stays. No permissions are granted, so RootView begins asking.
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        AboutSettingView screen = Robolectric.buildActivity(AboutSettingView.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the first permission is asked for, not all of them at once.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // The system's permission screen answers: granted.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission request is started as an activity, so its answer comes back as an
        // activity result carrying the extras of the system's permission result. Once the request
        // is granted, RootView asks for the next permission, CALL_PHONE.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The stored state is set to logged out before the broadcast, so both agree when the
        // screen reacts.
        ConfigSettings.WHALE_AUTHENTICATED.set(false);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(RootView.LOGOUT_INTENT));
        ShadowLooper.idleMainLooper();
        Intent next;
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (next.getComponent() == null); // the permission request that is still open
        assertEquals(WhaleLoginView.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself after starting login.
        assertTrue(screen.isFinishing());
    }

    /** Clicks the button, answers the text input screen it opens, and resumes the login screen. */
    private static void type(ActivityController<WhaleLoginView> controller, int button, String text) {
        WhaleLoginView login = controller.get();
        // The button opens a separate text input screen, and its answer comes back as that
        // screen's result.
        login.findViewById(button).performClick();
        Intent input = shadowOf(login).getNextStartedActivity();
        // Pauses before handing over the result and resumes after, as the system does while
        // another screen is in front. The login view then sees the text when it resumes.
        controller.pause();
        shadowOf(login).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("handiTextInputResult", text));
        controller.resume();
    }
}
