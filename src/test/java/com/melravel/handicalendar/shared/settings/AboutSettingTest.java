/*
 * Robolectric test of the About settings screen. It seeds a logged-in state, sets the device maker
 * and model that the build reports, and opens the screen through the settings steps. It then
 * checks each shown field through the text helper, clicks the support id and reads it back from
 * the clipboard.
 */
package com.melravel.handicalendar.shared.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.BuildConfig;
import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.settings.ConfigSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingTest {

    @Before
    public void setUp() {
        TestState.seedLoggedIn(null);
    }

    /** The stored login state outlives the test in the process; the next test starts logged out. */
    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void aboutShowsTheVersionTheDeviceAndTheSupportIdToCopy() {
        // The maker is set in lower case, but the check below expects "Acme", so the screen is
        // expected to show it with its first letter capitalised.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Tab 7");
        AboutSettingView about = openSetting("About Handi", AboutSettingView.class).get();

        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.version));
        assertEquals("Acme", text(about, R.id.device_manufacturer_id));
        assertEquals("Tab 7", text(about, R.id.modell_version_id));
        String supportId = RootApplication.getSupportId();
        assertNotNull(supportId);
        assertEquals(supportId, text(about, R.id.support_id));
        // Clicking the support id is expected to copy it as the first item of the primary clip,
        // which is read back from the screen's clipboard service.
        about.findViewById(R.id.support_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(supportId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Fails unless the view with that id is visible, so a field that is filled but hidden still
     * fails the test; otherwise returns its text.
     */
    private static String text(AboutSettingView about, int id) {
        TextView view = about.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
