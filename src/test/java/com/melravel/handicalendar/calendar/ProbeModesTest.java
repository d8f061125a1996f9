package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.switcher.*;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.*;
import com.melravel.handicalendar.common.helpers.HandiDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeModesTest {
    @Test
    public void probe() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        HandiDate d = new HandiDate(); d.addDays(1); d.setTime(10, 0);
        WhaleActivity s = new WhaleActivity();
        s.setTitle("Swim"); s.setStartTime(d.getDateTimeInMs()); s.setDuration(3600000); s.setEndTime(d.getDateTimeInMs() + 3600000);
        ActivityDao.addOrUpdateWhaleActivity(s);
        WhaleActivity f = new WhaleActivity();
        HandiDate fd = d.getCopy(); fd.clearTime();
        f.setTitle("Trip"); f.setFullDay(true); f.setStartTime(fd.getDateTimeInMs()); f.setDuration(ActivityBase.DURATION_FULL_DAY_ACTIVITY); f.setEndTime(fd.getDateTimeInMs() + ActivityBase.DURATION_FULL_DAY_ACTIVITY);
        ActivityDao.addOrUpdateWhaleActivity(f);
        CalendarView launcher = Robolectric.buildActivity(CalendarView.class, new Intent().putExtra(CalendarMainView.DAY_TO_VIEW_IN_MS, d.getDateTimeInMs())).setup().get();
        CalendarMainView main = Screens.open(launcher, CalendarMainView.class).get();
        View day = Views.page(main, TimePillarTabFragment.class);
        System.out.println("DBG day " + Screens.texts(day));
        ((ViewGroup) day.findViewById(R.id.toolbar)).getChildAt(4).performClick(); Screens.idle();
        ((ViewGroup) day.findViewById(R.id.toolbar)).getChildAt(3).performClick(); Screens.idle();
        System.out.println("DBG today " + Screens.texts(main.findViewById(R.id.caption)));
        ((TabLayout) main.findViewById(R.id.calendar_tab_layout)).getTabAt(2).select(); Screens.idle();
        View week = Views.page(main, WeekTabFragment.class);
        ((ViewGroup) week.findViewById(R.id.toolbar)).getChildAt(4).performClick(); Screens.idle();
        System.out.println("DBG hour " + Screens.texts(week).size());
        week.findViewById(R.id.week_caption_friday).performClick(); Screens.idle();
        System.out.println("DBG friday " + Screens.texts(main.findViewById(R.id.caption)));
        ((TabLayout) main.findViewById(R.id.calendar_tab_layout)).getTabAt(3).select(); Screens.idle();
        ((ViewGroup) Views.page(main, MonthTabFragment.class).findViewById(R.id.toolbar)).getChildAt(2).performClick(); Screens.idle();
        System.out.println("DBG menu " + org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        ((TabLayout) main.findViewById(R.id.calendar_tab_layout)).getTabAt(1).select(); Screens.idle();
        System.out.println("DBG agenda " + Screens.texts(Views.page(main, AgendaTabFragment.class)));
    }
}
