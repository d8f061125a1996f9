/*
 * Robolectric test that the Calendar menu settings form decides which rows the calendar menu
 * lists. It clicks two entries in the form and confirms with toolbar button 4. It then builds the
 * calendar menu and compares the rows of its list.
 */
package com.melravel.handicalendar.shared.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.findText;
import static com.melravel.handicalendar.settings.SettingsSteps.open;
import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static com.melravel.handicalendar.settings.SettingsSteps.rows;
import static org.junit.Assert.assertEquals;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.CalendarMenuView;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.views.BaseListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimpleSettingsTest {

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
    public void entriesTurnedOffInTheCalendarMenuFormLeaveTheCalendarMenu() {
        ActivityController<SimpleSettingsView> form = openSetting("Calendar menu", SimpleSettingsView.class);
        // Clicking an entry's text toggles it; both entries are expected to start switched on, so
        // these clicks turn them off.
        findText(form.get().getWindow().getDecorView(), "Add timer").performClick();
        findText(form.get().getWindow().getDecorView(), "Base timers").performClick();
        clickToolbar(form.get(), R.id.toolbar, 4);

        CalendarMenuView menu = Robolectric.buildActivity(CalendarMenuView.class).setup().get();
        // Neither of the clicked entries appears among the five expected rows, and their order
        // counts because the lists are compared with equals.
        assertEquals(Arrays.asList("Add activity", "Clock", "Search activity", "Base activities", "Settings"),
                rows(open(menu, BaseListView.class).get()));
    }
}
