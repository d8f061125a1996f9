/*
 * Drives the search screen end to end under Robolectric: three one-hour activities are stored on
 * different days, and the search is opened from a row in the calendar menu's list. A query with a
 * minus word is typed into the text input screen, the result list is checked, and one row is
 * opened. Each child screen comes from the screen that launched it through Screens.open. Each
 * outcome is passed back with Screens.answer, innermost screen first, so the search screen gets
 * the input screen only after that screen holds the typed text.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** C7: search from the calendar menu by a word, leaving out titles with a -word; a result opens its activity. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityViewTest {

    @Test
    public void searchFindsTitlesWithTheWordButNotTheMinusWordAndOpensAResult() {
        // State left by earlier tests is dropped first, so only the three activities stored below
        // can match the query.
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        store("Swim with Anna", 1);
        store("Swim alone", 2);
        store("Run", 3);

        ActivityController<CalendarMenuView> menu = Robolectric.buildActivity(CalendarMenuView.class).setup();
        BaseListView list = Screens.open(menu.get(), BaseListView.class).get();
        Screens.clickRow(list, list.getString(R.string.searchactivity));
        Screens.answer(menu, list);
        ActivityController<SearchActivityView> search = Screens.open(menu.get(), SearchActivityView.class);
        ActivityController<TextInputView> input = Screens.open(search.get(), TextInputView.class);
        TextInputViewImpl typing = Screens.open(input.get(), TextInputViewImpl.class).get();
        ((EditText) typing.findViewById(R.id.input_text)).setText("swim -anna");
        typing.findViewById(R.id.ok).performClick();
        Screens.answer(input, typing);
        Screens.answer(search, input.get());

        ListView results = (ListView) ((ViewGroup) search.get().findViewById(R.id.handi_list)).getChildAt(0);
        // The test waits until the list has an adapter holding three rows before it reads any text
        // from it.
        Screens.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3);
        List<String> shown = Screens.texts(search.get().findViewById(R.id.handi_list));
        assertTrue(shown.contains("Swim alone"));
        assertFalse(shown.contains("Swim with Anna"));
        assertFalse(shown.contains("Run"));

        // Row position 1 is clicked together with its own child view, and the title of the opened
        // activity shows that this row holds the one matching title.
        results.performItemClick(results.getChildAt(1), 1, 0);
        ActivityView view = Screens.open(search.get(), ActivityView.class).get();
        assertEquals("Swim alone", Views.text(view, R.id.title));
    }

    /**
     * Stores a one-hour activity with no alarm, at 10:00 the given number of days from today;
     * 3600000 ms is one hour, so days 2 gives a window from 10:00 to 11:00 two days ahead.
     */
    private static void store(String title, int days) {
        HandiDate start = new HandiDate();
        start.addDays(days);
        start.setTime(10, 0);
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle(title);
        activity.setStartTime(start.getDateTimeInMs());
        activity.setDuration(3600000);
        activity.setEndTime(start.getDateTimeInMs() + 3600000);
        activity.setAlarmType(ActivityBase.ALARM_NO_ALARM);
        ActivityDao.addOrUpdateWhaleActivity(activity);
    }
}
