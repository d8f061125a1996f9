/*
 * Checks ActivityDao.searchActivitesByName against four stored activities, one of them recurring,
 * by collecting the titles of the returned instances in order. The queries show the matching rules
 * together: case does not matter and word order does not matter. A word may match part of a longer
 * title word, and a +word is required just like a plain word. With recurring activities switched
 * off, the recurring one drops out.
 */
package com.melravel.handicalendar.calendarbase;

import static org.junit.Assert.assertEquals;

import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Title search on the calendar database: every word must be in the title, -word must not, recurring ones optional. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

    /**
     * Milliseconds in a day, used to place each stored activity whole days after mStart.
     */
    private static final long DAY = 86400000L;
    private long mStart;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        HandiDate start = new HandiDate();
        start.addDays(1);
        start.setTime(10, 0);
        mStart = start.getDateTimeInMs();
        store("Swim with Anna", 0, false);
        store("Swimming school", 1, false);
        store("Evening swim", 2, true);
        store("Run with Anna", 3, false);
    }

    @Test
    public void wordsMustAllBeInTheTitleAndMinusWordsMustNot() {
        // The recurring title appears once per instance, after the two single activities stored on
        // earlier days, so the results follow start time.
        assertEquals(List.of("Swim with Anna", "Swimming school", "Evening swim", "Evening swim", "Evening swim"),
                titles("SWIM", true));
        assertEquals(List.of("Swim with Anna", "Run with Anna"), titles("anna with", true));
        assertEquals(List.of("Swimming school", "Evening swim", "Evening swim", "Evening swim"), titles("swim -anna", true));
        assertEquals(List.of("Swimming school"), titles("swim +school -anna", true));
        assertEquals(List.of("Swim with Anna", "Swimming school"), titles("swim", false));
        assertEquals(List.of("Swimming school", "Evening swim", "Evening swim", "Evening swim"), titles("-anna swim", true));
        // A word that is both required and excluded leaves nothing.
        assertEquals(List.of(), titles("swim -swim", true));
    }

    /** One-hour activity days after the start; a recurring one repeats daily for three days. */
    private void store(String title, int days, boolean recurring) {
        WhaleActivity activity = recurring ? new WhaleActivity(ActivityBase.DAILY_RECURRING, 0x3FFF) : new WhaleActivity();
        activity.setTitle(title);
        activity.setStartTime(mStart + days * DAY);
        activity.setDuration(3600000);
        // A recurring activity ends two days after its start, so it has instances on three days;
        // with days 2 it runs from mStart plus two days to mStart plus four days and one hour.
        activity.setEndTime(mStart + days * DAY + (recurring ? 2 * DAY : 0) + 3600000);
        ActivityDao.addOrUpdateWhaleActivity(activity);
    }

    private static List<String> titles(String query, boolean withRecurring) {
        List<String> titles = new ArrayList<>();
        for (ActivityInstance instance : ActivityDao.searchActivitesByName(query, withRecurring)) {
            titles.add(instance.getTitle());
        }
        return titles;
    }
}
