/*
 * Adds a timer from the calendar menu by typing 5 on the time keyboard, keeping the text input's
 * current text and answering the image picker with an empty result. It then checks the stored
 * timer instance, the alarm scheduled for its end, and that the calendar shows its title. The
 * timer's start is taken when the wizard finishes, so its end is checked against a window around
 * the test's own clock rather than an exact value.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputViewImpl;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** C8: a timer added from the calendar menu is stored as a running timer and alarms when it ends. */
@RunWith(RobolectricTestRunner.class)
public class AddTimerWizardTest {

    @Test
    public void timerFromTheMenuRunsForItsTimeAndIsAlarmedAtItsEnd() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        ActivityController<CalendarMenuView> menu = Robolectric.buildActivity(CalendarMenuView.class).setup();
        BaseListView list = Screens.open(menu.get(), BaseListView.class).get();
        Screens.clickRow(list, list.getString(R.string.addtimer));
        Screens.answer(menu, list);
        ActivityController<AddTimerWizard> wizard = Screens.open(menu.get(), AddTimerWizard.class);

        TimeInputView time = Screens.open(wizard.get(), TimeInputView.class).get();
        // Typing 5 gives five minutes, as the 5 * 60000 duration check below shows.
        Views.key(time.findViewById(R.id.keyboard), "5");
        Screens.clickToolbar(time, R.id.toolbar, 4);
        Screens.answer(wizard, time);
        ActivityController<TextInputView> input = Screens.open(wizard.get(), TextInputView.class);
        // TextInputView opens an inner typing screen; OK there returns the text already in the
        // field, which passes back through TextInputView to the wizard.
        TextInputViewImpl typing = Screens.open(input.get(), TextInputViewImpl.class).get();
        typing.findViewById(R.id.ok).performClick();
        Screens.answer(input, typing);
        Screens.answer(wizard, input.get());
        // Read before the last step, so the timer can start no earlier than this moment.
        long started = System.currentTimeMillis();
        Intent picked = shadowOf(wizard.get()).getNextStartedActivity();
        assertEquals(ImagePickerView.class.getName(), picked.getComponent().getClassName());
        // An empty result from the image picker lets the wizard finish and store the timer.
        Screens.answer(wizard, picked, Activity.RESULT_OK, new Intent());
        assertTrue(wizard.get().isFinishing());

        // The window allows one second before the recorded start and a minute after it.
        List<ActivityInstance> running = ActivityDao.getActivityInstancesBetweenDates(started - 1000, started + 60000);
        assertEquals(1, running.size());
        ActivityInstance timer = running.get(0);
        assertTrue(timer.isTimer());
        assertEquals(5 * 60000, timer.getDuration());
        assertEquals(((TextView) typing.findViewById(R.id.input_text)).getText().toString(), timer.getTitle());
        long end = timer.getInstanceEndDate();
        // The end must lie between started + 5 minutes, less a second of slack, and now + 5
        // minutes, since the wizard reads the clock between the two.
        assertTrue(end >= started + 5 * 60000 - 1000 && end <= System.currentTimeMillis() + 5 * 60000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) wizard.get().getSystemService(Context.ALARM_SERVICE));
        boolean alarmAtEnd = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The OR keeps any earlier match, so the check passes if any scheduled alarm triggers
            // exactly at the timer's end.
            alarmAtEnd |= alarm.triggerAtTime == end;
        }
        assertTrue(alarmAtEnd);

        CalendarView launcher = Robolectric.buildActivity(CalendarView.class).setup().get();
        CalendarMainView main = Screens.open(launcher, CalendarMainView.class).get();
        // The calendar is opened fresh to show that the stored timer appears among the pager's
        // texts.
        assertTrue(Screens.texts(main.findViewById(R.id.calendar_view_pager)).contains(timer.getTitle()));
    }
}
