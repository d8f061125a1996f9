/*
 * Robolectric tests that attach a web address, a phone number, a note and a checklist to new
 * activities through the edit screen and info menu. setUp stores the visible info types and picks
 * a start time of 10:00 on 2 June of next year. attach() adds an activity at mStart and moves
 * mStart on one day. It then opens the activity screen, goes to edit, picks the info type, answers
 * the editor it starts and saves. It finally reopens the activity screen from the stored activity
 * through show(). The test checks the text in the info area and, for the link and phone number,
 * the intent a click starts.
 */
package com.melravel.handicalendar.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.BaseActivityView;
import com.melravel.handicalendar.calendar.EditActivityView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.calendarbase.info.data.PhoneNumberInfoData;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.pickers.PhoneNumberInputView;
import com.melravel.handicalendar.sortable.checklist.info.ChecklistInfoListView;
import com.melravel.handicalendar.sortable.notes.info.NotesInfoListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/** C12: info items attached to an activity through the info menu, shown on the activity and acted on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarInfoListViewTest {

    /**
     * Id of the activity added last by attach(), read back by show().
     */
    private String mId;
    /**
     * Start of the next activity to add; each attach() moves it on by one day.
     */
    private long mStart;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        // the info menu as InfoMenuSettingsView stores it with these four types ticked
        new HandiPreferences(RuntimeEnvironment.getApplication()).getEditor()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.setting_visible_info_types),
                        "se.melravel.info.link;se.melravel.info.phonenumber;se.melravel.info.notes;checklist;")
                .commit();
        // A year ahead of the current year, so the start lies in the future whatever today is.
        HandiDate day = new HandiDate(new HandiDate().getYear() + 1, Calendar.JUNE, 2);
        day.setTime(10, 0);
        mStart = day.getDateTimeInMs();
    }

    @Test
    public void webAddressPhoneNumberNoteAndChecklistAreAttachedShownAndActedOn() {
        ActivityView view = attach(R.string.link_info, WebAddressInfoView.class, null);
        assertTrue(Screens.texts(view.findViewById(R.id.info_area)).contains("example.org"));
        view.findViewById(R.id.info_default_layout).performClick();
        Intent web = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://example.org"), web.getData());

        view = attach(R.string.phone, PhoneNumberInputView.class, new PhoneNumberInfoData().setPhoneNumber("0701234567"));
        assertTrue(Screens.texts(view.findViewById(R.id.info_area)).contains("0701234567"));
        // A click on the phone info starts ACTION_CALL with a tel: URI built from the stored
        // digits.
        view.findViewById(R.id.info_default_layout).performClick();
        Intent call = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0701234567", call.getData().toString());

        // The note is only checked as shown; no click action is asserted for it.
        view = attach(R.string.notes, NotesInfoListView.class, NoteInfoData.fromText("Bring a towel"));
        assertTrue(Screens.texts(view.findViewById(R.id.info_area)).contains("Bring a towel"));

        ChecklistInfoData checklist = new ChecklistInfoData();
        checklist.setName("Bag");
        // One question with number 0 and text "Towel"; its other two fields are empty.
        checklist.setQuestions(Collections.singletonList(new ChecklistInfoData.ChecklistInfoQuestion(0, "Towel", "", "")));
        view = attach(R.string.checklist, ChecklistInfoListView.class, checklist);
        assertTrue(Screens.texts(view.findViewById(R.id.info_area)).contains("Towel"));
    }

    /**
     * Adds an activity (each on its own day) and edits it from its screen: the info button, the type in the info menu, its editor
     * answered with the given data (a web address is typed), then OK. Returns the activity's screen.
     */
    private ActivityView attach(int type, Class<? extends Activity> editor, InfoData answer) {
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle("Swim");
        activity.setStartTime(mStart);
        // One hour in milliseconds, 3600000; the end time is set to match start plus duration.
        activity.setDuration(3600000);
        activity.setEndTime(mStart + 3600000);
        activity.setTimezone(TimeZone.getDefault().getID());
        ActivityDao.addOrUpdateWhaleActivity(activity);
        mId = activity.getId();
        // 86400000 ms is one day, so a later attach() puts its activity on the next day.
        mStart += 86400000L;
        ActivityController<ActivityView> view = Robolectric.buildActivity(ActivityView.class, show()).setup();
        // Toolbar button 4 of the activity screen starts the edit screen opened next.
        Screens.clickToolbar(view.get(), R.id.toolbar, 4);
        ActivityController<EditActivityView> edit = Screens.open(view.get(), EditActivityView.class);
        edit.get().findViewById(R.id.info).performClick();
        ActivityController<CalendarInfoListView> list = Screens.open(edit.get(), CalendarInfoListView.class);
        Screens.clickRow(list.get(), list.get().getString(type));
        // The info menu's choice is handed back to the edit screen, which then starts the editor
        // for that type.
        Screens.answer(edit, list);
        // A null answer stands for the web address, whose editor is opened itself and asks for
        // text. That text input is answered with "example.org" under "handiTextInputResult".
        if (answer == null) {
            ActivityController<WebAddressInfoView> web = Screens.open(edit.get(), WebAddressInfoView.class);
            Screens.answer(web, shadowOf(web.get()).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("handiTextInputResult", "example.org"));
            Screens.answer(edit, web);
        } else {
            // For the other types, the started editor must be the expected class; it is answered
            // directly with the data under CUSTOMIZE_RESULT_CODE.
            Intent request = shadowOf(edit.get()).getNextStartedActivity();
            assertEquals(editor.getName(), request.getComponent().getClassName());
            Screens.answer(edit, request, Activity.RESULT_OK, new Intent().putExtra(HandiInfoCreator.CUSTOMIZE_RESULT_CODE, answer));
        }
        // Button 4 saves, and the edit screen must finish for the info to count as attached.
        Screens.clickToolbar(edit.get(), R.id.toolbar, 4);
        assertTrue(edit.get().isFinishing());
        // Built from a fresh read of the stored activity, so the screen shows the saved info.
        return Robolectric.buildActivity(ActivityView.class, show()).setup().get();
    }

    private Intent show() {
        WhaleActivity activity = ActivityDao.getWhaleActivityById(mId);
        // The screen takes one occurrence of the activity, the one at its own start time.
        return new Intent().putExtra(BaseActivityView.ACTIVITY_TO_DISPLAY, activity.getInstance(activity.getStartTime()));
    }
}
