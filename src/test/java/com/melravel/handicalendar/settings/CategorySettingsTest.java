/*
 * One Robolectric test renames a category and turns another off in the category settings, saves,
 * and checks the category list offered to activities. It drives the screens through SettingsSteps
 * and starts logged in; tearDown clears ConfigSettings after it.
 */
package com.melravel.handicalendar.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.answer;
import static com.melravel.handicalendar.settings.SettingsSteps.clickRow;
import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.findText;
import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static com.melravel.handicalendar.settings.SettingsSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.CalendarCategoryListView;
import com.melravel.handicalendar.common.settings.ConfigSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategorySettingsTest {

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
    public void aCategoryRenamedOrTurnedOffInItsScreenIsWhatActivitiesCanBeGiven() {
        ActivityController<CategorySettingsView> settings = openSetting("Categories", CategorySettingsView.class);
        // Selecting the row first makes toolbar_up button 3 start the text input for that
        // category's name.
        clickRow(settings.get(), "Category 1");
        clickToolbar(settings.get(), R.id.toolbar_up, 3);
        // The text input is answered with "Swimming", as if the user typed it.
        answer(settings, shadowOf(settings.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("handiTextInputResult", "Swimming"));
        // The check box sits in the same row as the "Category 2" text, so it is found through that
        // text view's parent.
        ViewGroup row = (ViewGroup) findText(settings.get().getWindow().getDecorView(), "Category 2").getParent();
        row.findViewById(R.id.check_box).performClick();
        // Button 4 saves; the list is read only afterwards, from a new screen.
        clickToolbar(settings.get(), R.id.toolbar, 4);

        Activity categories = Robolectric.buildActivity(CalendarCategoryListView.class).setup().get();
        // Category 2 is gone and Category 1 shows its new name; "No category" comes first and the
        // rest keep their order.
        assertEquals(Arrays.asList("No category", "Swimming", "Category 3", "Category 4", "Category 5", "Category 6"),
                rows(categories));
    }
}
