/*
 * Robolectric test of the info menu setup with two launcher apps registered in the shadow package
 * manager. The test unticks Timer and adds Maps from the external app list, then saves. It checks
 * that the info menu no longer shows Timer and that choosing Maps returns a client for its
 * launcher activity. A second settings screen then offers only Bus. install() registers a package,
 * its ".Main" activity and a MAIN/LAUNCHER filter, so the activity counts as a launcher app.
 */
package com.melravel.handicalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.info.CalendarInfoListView;
import com.melravel.handicalendar.info.ExternalInfoAppListView;
import com.melravel.handicalendar.shared.info.HandiInfoClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** C13: the info menu setup lists the launcher apps the package manager finds and keeps the choice. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuSettingsViewTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        mApp = RuntimeEnvironment.getApplication();
        // The apps are registered before any screen is built, so they are in place when the
        // screens query the package manager.
        install("org.example.maps", "Maps");
        install("org.example.bus", "Bus");
    }

    @Test
    public void theAppsFoundAreOfferedAndTheChosenMenuIsKept() {
        ActivityController<InfoMenuSettingsView> settings = Robolectric.buildActivity(InfoMenuSettingsView.class).setup();
        // Timer is unticked, then an app is added from the launcher apps the device has
        View timer = Screens.find(settings.get().getWindow().getDecorView(), settings.get().getString(R.string.timer));
        ((View) timer.getParent()).findViewById(R.id.check_box).performClick();
        // Button 0 of the toolbar_up bar starts the external app list opened next.
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 0);
        ActivityController<ExternalInfoAppListView> apps = Screens.open(settings.get(), ExternalInfoAppListView.class);
        // The expected order is Bus then Maps, not the order in which setUp installed them.
        assertEquals(Arrays.asList("Bus", "Maps"), rows(apps.get()));
        Screens.clickRow(apps.get(), "Maps");
        // The chosen app is handed back to the settings screen before saving with button 4.
        Screens.answer(settings, apps);
        Screens.clickToolbar(settings.get(), R.id.toolbar, 4);
        assertTrue(settings.get().isFinishing());

        // the saved menu: Maps instead of Timer, and Maps is no longer offered
        ActivityController<CalendarInfoListView> menu = Robolectric.buildActivity(CalendarInfoListView.class).setup();
        assertFalse(Screens.texts(menu.get().getWindow().getDecorView()).contains(menu.get().getString(R.string.timer)));
        Screens.clickRow(menu.get(), "Maps");
        // The chosen row is returned as a serializable HandiInfoClient under INFO_CLIENT. Its id
        // is the package and activity class joined by a slash.
        HandiInfoClient chosen = (HandiInfoClient) shadowOf(menu.get()).getResultIntent()
                .getSerializableExtra(CalendarInfoListView.INFO_CLIENT);
        assertEquals("org.example.maps/org.example.maps.Main", chosen.getId());
        // A new settings screen reads the saved menu, so Maps, already in it, is no longer
        // offered.
        settings = Robolectric.buildActivity(InfoMenuSettingsView.class).setup();
        Screens.clickToolbar(settings.get(), R.id.toolbar_up, 0);
        apps = Screens.open(settings.get(), ExternalInfoAppListView.class);
        assertEquals(Arrays.asList("Bus"), rows(apps.get()));
    }

    private static List<String> rows(ExternalInfoAppListView apps) {
        List<String> rows = Screens.texts(apps.findViewById(R.id.handi_list));
        // removeAll drops every empty text, so blank views in a row do not count as rows.
        rows.removeAll(Arrays.asList(""));
        return rows;
    }

    /** Installs an app with one launcher activity, as the device would have it. */
    private void install(String packageName, String label) {
        // The activity class is the package name plus ".Main", which gives the id checked for
        // Maps.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        // The label is set on the activity as well as the package, since a list of activities may
        // read either.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN action with the LAUNCHER category makes the activity show up in a launcher query.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
