/*
 * Opens the clock from the calendar menu's list, then checks what it shows and what it speaks on a
 * tap and on the quarter-hour broadcast. The list's result goes back to the menu, and the menu
 * then starts the clock screen. Speech is checked through the Robolectric shadow of the
 * text-to-speech engine, and the next quarter alarm through the shadow alarm manager. Each check
 * clears or brackets the spoken text so it can only match the step under test.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;
import com.melravel.handicalendar.shared.views.BaseListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;


/** C2: the clock opened from the calendar menu shows the time and speaks it, also at each quarter. */
@RunWith(RobolectricTestRunner.class)
public class CalendarClockViewTest {

    @Test
    public void clockFromTheMenuSpeaksTheTimeOnATapAndAtTheNextQuarter() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        // The speech engine of this run's speaker reports itself ready, as the host's does.
        TextSpeaker.getInstance();
        // Taken right after getInstance, so the shadow belongs to the most recently built engine.
        // Its init listener is fired with SUCCESS by hand.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ActivityController<CalendarMenuView> menu = Robolectric.buildActivity(CalendarMenuView.class).setup();
        BaseListView list = Screens.open(menu.get(), BaseListView.class).get();
        // Clicking the clock row only ends the list; the menu must be answered with the list's
        // result before it starts the clock screen.
        Screens.clickRow(list, list.getString(R.string.clock));
        Screens.answer(menu, list);
        CalendarClockView clock = Screens.open(menu.get(), CalendarClockView.class).get();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.clock).getVisibility());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.status_image).getVisibility());
        // Both sides are lower-cased because only the date's letters are expected to match, not
        // their case, for example a capitalised month name.
        String date = new HandiDate().format(clock.getString(R.string.calendar_view_date_format));
        TextView caption = clock.findViewById(R.id.caption).findViewById(R.id.base_caption_title);
        assertTrue(caption.getText().toString().toLowerCase().startsWith(date.toLowerCase()));

        // By default a digital clock shows beside the analog one and is spoken as digital.
        Screens.clickToolbar(clock, R.id.toolbar, 2);
        // The time is rendered before and after the click, so the check still passes if the minute
        // changes between rendering and speaking.
        String before = TtsUtil.clockTimeTtsString(clock, new HandiDate(), true, TtsUtil.DIGITAL_CLOCK, true);
        clock.findViewById(R.id.clock).performClick();
        String after = TtsUtil.clockTimeTtsString(clock, new HandiDate(), true, TtsUtil.DIGITAL_CLOCK, true);
        String spoken = tts.getLastSpokenText();
        assertTrue(spoken, spoken.startsWith(clock.getString(R.string.the_time_is)));
        assertTrue(spoken, spoken.equals(before) || spoken.equals(after));

        // Cleared so that the next assertion can only be satisfied by speech caused by the
        // broadcast, not by the earlier tap.
        tts.clearLastSpokenText();
        // setPackage limits the broadcast to the app's own package, where the clock's quarter
        // receiver listens.
        clock.sendBroadcast(new Intent("se.melravel.handicalendar.ACTION_QUARTER").setPackage(clock.getPackageName()));
        // Runs the queued main-looper work so the receiver has spoken and rescheduled before the
        // assertions.
        Screens.idle();
        assertTrue(tts.getLastSpokenText().startsWith(clock.getString(R.string.the_time_is)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) clock.getSystemService(Context.ALARM_SERVICE));
        long next = alarms.getNextScheduledAlarm().triggerAtTime;
        // The next trigger must sit exactly on a quarter: a multiple of 15 × 60000 = 900,000 ms,
        // such as hh:45:00.000.
        assertEquals(0, new HandiDate(next).getTimeInMs() % (15 * 60000));
        assertTrue(next > System.currentTimeMillis());
    }
}
