/*
 * Creates and edits activities in EditActivityView under a Swedish locale, using the app's real
 * picker screens, and then checks what ActivityDao stored. The first test walks from the calendar
 * through the add-activity wizard's type, period, weekday and end-date pickers into the edit form.
 * There it sets the name, the times, a reminder and a category, and saves past a conflict with a
 * stored activity. The other tests open the form directly on a stored instance, to rename one
 * occurrence onwards, to type a 12-hour time and to press OK on a category list with no row
 * selected. Every picked screen's result is answered back to the screen that started it before the
 * next step.
 */
package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.CheckListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.DateInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputViewImpl;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.util.CategoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.List;

/** C5 (and C6's edit form): a weekly activity created and edited in EditActivityView with the real pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sv-rSE")
public class EditActivityViewTest {

    /**
     * One hour in milliseconds; durations and start offsets below are built from it.
     */
    private static final long HOUR = 3600000L;
    /**
     * Indexed by getNormalizedWeekDay, so the label tapped is the one for mDay's weekday only if
     * index 0 stands for Monday, as this array's order sets.
     */
    private static final int[] WEEKDAYS = {R.string.weekday_monday, R.string.weekday_tuesday, R.string.weekday_wednesday,
            R.string.weekday_thursday, R.string.weekday_friday, R.string.weekday_saturday, R.string.weekday_sunday};
    /**
     * One week in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    private static final long WEEK = 7 * 86400000L;
    /** Midnight of a day next year; the new series runs weekly from it for four weeks. */
    private HandiDate mDay;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
        Screens.grantPermissions();
        // 2 June of next year; the reference point for every stored time in these tests.
        mDay = new HandiDate(new HandiDate().getYear() + 1, Calendar.JUNE, 2);
    }

    @Test
    public void weeklyActivityIsCreatedInTheEditFormWithReminderCategoryAndConflictWarning() {
        WhaleActivity dentist = new WhaleActivity();
        dentist.setTitle("Dentist");
        // mDay + one week + 10.5 hours is 10:30 on the series' second day. That overlaps Swim's
        // 10:00–11:00 there, so saving later shows a conflict naming "Dentist".
        dentist.setStartTime(mDay.getDateTimeInMs() + WEEK + 10 * HOUR + HOUR / 2);
        dentist.setDuration((int) HOUR);
        dentist.setEndTime(dentist.getStartTime() + HOUR);
        ActivityDao.addOrUpdateWhaleActivity(dentist);

        CalendarView launcher = Robolectric.buildActivity(CalendarView.class,
                new Intent().putExtra(CalendarMainView.DAY_TO_VIEW_IN_MS, mDay.getDateTimeInMs())).setup().get();
        ActivityController<CalendarMainView> main = Screens.open(launcher, CalendarMainView.class);
        // Clicking the caption's activity button starts the add chain: the select screen, then the
        // wizard that adds through the edit view.
        main.get().findViewById(R.id.calendar_caption_activity).performClick();
        ActivityController<SelectAddActivityWizard> select = Screens.open(main.get(), SelectAddActivityWizard.class);
        ActivityController<AddActivityViaEditViewWizard> wizard = Screens.open(select.get(), AddActivityViaEditViewWizard.class);

        SelectView type = Screens.open(wizard.get(), SelectView.class).get();
        Views.tap(type, type.getString(R.string.addactivity_periodical));
        Screens.answer(wizard, type);
        SelectView period = Screens.open(wizard.get(), SelectView.class).get();
        Views.tap(period, period.getString(R.string.weekly));
        Screens.answer(wizard, period);
        SelectWeekdaysView weekdays = Screens.open(wizard.get(), SelectWeekdaysView.class).get();
        Views.tap(weekdays, weekdays.getString(WEEKDAYS[mDay.getNormalizedWeekDay()]));
        // The weekday label must show as selected after the tap before the choice is confirmed.
        assertTrue(Views.find(weekdays.getWindow().getDecorView(), weekdays.getString(WEEKDAYS[mDay.getNormalizedWeekDay()])).isSelected());
        Screens.clickToolbar(weekdays, R.id.toolbar, 4);
        Screens.answer(wizard, weekdays);
        DateInputView endDate = Screens.open(wizard.get(), DateInputView.class).get();
        // last is mDay + 21 days, 23 June. Weekly occurrences on 2, 9, 16 and 23 June give the
        // four instances asserted later.
        HandiDate last = mDay.getCopy();
        last.addDays(21);
        Views.tapDay(endDate.findViewById(R.id.month_view), last.getDayOfMonth());
        Screens.clickToolbar(endDate, R.id.toolbar, 4);
        Screens.answer(wizard, endDate);

        ActivityController<EditActivityView> edit = Screens.open(wizard.get(), EditActivityView.class);
        // Saving with no name or image first shows the nonameorimage message. Once it is closed,
        // pause and resume bring the edit form back to the foreground.
        Screens.clickToolbar(edit.get(), R.id.toolbar, 4);
        MessageView noName = Screens.open(edit.get(), MessageView.class).get();
        assertEquals(noName.getString(R.string.nonameorimage), Views.text(noName, R.id.message_text));
        Screens.clickToolbar(noName, R.id.toolbar, 4);
        assertTrue(noName.isFinishing());
        edit.pause().resume();

        name(edit, "Swim");
        // Swim runs 10:00–11:00, typed as four 24-hour digits each.
        time(edit, R.id.start_time, "1000");
        time(edit, R.id.end_time, "1100");
        // The toolbar button at index 1 opens the reminder check list.
        Screens.clickToolbar(edit.get(), R.id.toolbar, 1);
        CheckListView reminders = Screens.open(edit.get(), CheckListView.class).get();
        // The second reminder name is chosen; later the stored reminders must equal the second
        // entry of reminder_values.
        String reminder = reminders.getResources().obtainTypedArray(R.array.reminder_names).getString(1);
        View row = Views.find(reminders.getWindow().getDecorView(), reminder);
        // The text view found by name need not hold the check box, so the loop walks up parent
        // views until a subtree contains one.
        while (findBox(row) == null) {
            row = (View) row.getParent();
        }
        findBox(row).performClick();
        Screens.clickToolbar(reminders, R.id.toolbar, 4);
        Screens.answer(edit, reminders);
        edit.get().findViewById(R.id.category).performClick();
        CalendarCategoryListView categories = Screens.open(edit.get(), CalendarCategoryListView.class).get();
        Screens.clickRow(categories, CategoryUtil.getCategoryName(CategoryUtil.CATEGORY_2));
        Screens.answer(edit, categories);
        assertEquals(CategoryUtil.getCategoryName(CategoryUtil.CATEGORY_2), Views.text(edit.get(), R.id.category));

        Screens.clickToolbar(edit.get(), R.id.toolbar, 4);
        // Waits until the save has started the next screen. peek leaves it queued so that
        // Screens.open can still take it.
        Screens.await(() -> shadowOf(edit.get()).peekNextStartedActivity() != null);
        ConflictMessageView conflict = Screens.open(edit.get(), ConflictMessageView.class).get();
        assertTrue(Screens.texts(conflict.getWindow().getDecorView()).contains("Dentist"));
        Screens.clickToolbar(conflict, R.id.toolbar, 4);
        // After the conflict is confirmed, the form finishes and its result is passed back up the
        // chain in reverse: to the wizard, then the select screen, then the main calendar.
        Screens.answer(edit, conflict);
        Screens.await(() -> edit.get().isFinishing());
        Screens.answer(wizard, edit.get());
        Screens.answer(select, wizard.get());
        Screens.answer(main, select.get());

        List<ActivityInstance> swims = swims();
        assertEquals(4, swims.size());
        for (int week = 0; week < 4; week++) {
            // Each instance starts at mDay + week × WEEK + 10 hours. For week 2 that is mDay +
            // 1,209,600,000 + 36,000,000 ms.
            assertEquals(mDay.getDateTimeInMs() + week * WEEK + 10 * HOUR, swims.get(week).getInstanceStartDate());
            assertEquals(HOUR, swims.get(week).getDuration());
        }
        WhaleActivity saved = ActivityDao.getWhaleActivityById(swims.get(0).getId());
        // One bit for mDay's weekday. For weekday 3: bit = 8 and the stored data is 8 | 1024 =
        // 1032.
        int bit = 1 << mDay.getNormalizedWeekDay();
        // A weekly series is stored as DAILY_RECURRING, with the weekday bit set in both the low
        // seven bits and the next seven.
        assertEquals(ActivityBase.DAILY_RECURRING, saved.getRecurrentType());
        assertEquals(bit | bit << 7, saved.getRecurrentData());
        assertEquals(CategoryUtil.CATEGORY_2, saved.getCategory());
        int[] values = main.get().getResources().getIntArray(R.array.reminder_values);
        assertEquals(List.of(values[1]), saved.getRemindersBefore().getAlarmTimesBefore());
    }

    @Test
    public void editingOneOccurrenceAndOnwardsRenamesTheLaterOnes() {
        // 0x3FFF sets all fourteen low bits, that is every weekday in both seven-bit groups. With
        // the end one millisecond before mDay + 3 days, the series has three daily instances: 2, 3
        // and 4 June.
        WhaleActivity series = new WhaleActivity(ActivityBase.DAILY_RECURRING, 0x3FFF);
        series.setTitle("Swim");
        series.setStartTime(mDay.getDateTimeInMs() + 10 * HOUR);
        series.setDuration((int) HOUR);
        series.setEndTime(mDay.getDateTimeInMs() + 3 * 86400000L - 1);
        ActivityDao.addOrUpdateWhaleActivity(series);
        // The second instance, on 3 June, is the one renamed, so the first must keep its old name.
        ActivityInstance second = swims().get(1);

        ActivityController<EditActivityView> edit = Robolectric.buildActivity(EditActivityView.class,
                new Intent().putExtra(EditActivityView.INSTANCE_TO_EDIT, second)).setup();
        name(edit, "Dive");
        Screens.clickToolbar(edit.get(), R.id.toolbar, 4);
        CalendarMessageView which = Screens.open(edit.get(), CalendarMessageView.class).get();
        // When the edited occurrence is not the first, the change-all choice is hidden and only
        // this and onwards is offered.
        assertEquals(View.GONE, which.findViewById(R.id.change_all).getVisibility());
        Views.tap(which, which.getString(R.string.change_this_onwards));
        Screens.clickToolbar(which, R.id.toolbar, 4);
        Screens.answer(edit, which);
        assertTrue(edit.get().isFinishing());

        // All three instances fall in the one-week window. Sorting by start puts 2 June first, the
        // only one still named "Swim".
        List<ActivityInstance> all = ActivityDao.getActivityInstancesBetweenDates(mDay.getDateTimeInMs(), mDay.getDateTimeInMs() + WEEK);
        all.sort((a, b) -> Long.compare(a.getInstanceStartDate(), b.getInstanceStartDate()));
        assertEquals(3, all.size());
        assertEquals("Swim", all.get(0).getTitle());
        assertEquals("Dive", all.get(1).getTitle());
        assertEquals("Dive", all.get(2).getTitle());
    }

    @Test
    public void onATwelveHourDeviceTwelveIsNoonAfterPmAndMidnightAfterAm() {
        // Switches the device to the 12-hour format, so the time input offers a clock type toggle.
        ShadowSettings.set24HourTimeFormat(false);
        WhaleActivity swim = new WhaleActivity();
        swim.setTitle("Swim");
        swim.setStartTime(mDay.getDateTimeInMs() + 10 * HOUR);
        swim.setDuration((int) HOUR);
        swim.setEndTime(swim.getStartTime() + HOUR);
        ActivityDao.addOrUpdateWhaleActivity(swim);
        ActivityController<EditActivityView> edit = Robolectric.buildActivity(EditActivityView.class,
                new Intent().putExtra(EditActivityView.INSTANCE_TO_EDIT, swims().get(0))).setup();

        // Each pass opens a new time input from the same form and reads its result intent
        // directly, without answering it back.
        for (boolean pm : new boolean[] { true, false }) {
            edit.get().findViewById(R.id.start_time).performClick();
            TimeInputView input = Screens.open(edit.get(), TimeInputView.class).get();
            for (char digit : "1230".toCharArray()) {
                Views.key(input.findViewById(R.id.keyboard), String.valueOf(digit));
            }
            if (pm) {
                input.findViewById(R.id.clock_type_button).performClick();
            }
            Screens.clickToolbar(input, R.id.toolbar, 4);
            // "1230" gives 12 × HOUR + HOUR / 2 = 45,000,000 ms when the clock type button is
            // clicked, and 30 minutes (1,800,000 ms) past midnight when it is not.
            assertEquals((pm ? 12 * HOUR : 0) + HOUR / 2,
                    shadowOf(input).getResultIntent().getLongExtra(TimeInputView.TIME_INPUT_RESULT, -1));
        }
    }

    @Test
    public void okOnTheCategoryListWithNoRowSelectedKeepsTheListOpen() {
        // Category 6 is switched off before the activity is stored in it, so the category list
        // opens with no row selected.
        new HandiPreferences(RuntimeEnvironment.getApplication()).getEditor()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.setting_category_6), false).commit();
        WhaleActivity swim = new WhaleActivity();
        swim.setTitle("Swim");
        swim.setStartTime(mDay.getDateTimeInMs() + 10 * HOUR);
        swim.setEndTime(swim.getStartTime() + HOUR);
        swim.setCategory(CategoryUtil.CATEGORY_6);
        ActivityDao.addOrUpdateWhaleActivity(swim);
        ActivityController<EditActivityView> edit = Robolectric.buildActivity(EditActivityView.class,
                new Intent().putExtra(EditActivityView.INSTANCE_TO_EDIT, swims().get(0))).setup();

        // the activity's category is turned off, so no row is selected
        edit.get().findViewById(R.id.category).performClick();
        CalendarCategoryListView categories = Screens.open(edit.get(), CalendarCategoryListView.class).get();
        Screens.clickToolbar(categories, R.id.toolbar, 4);
        // With no row selected, OK must leave the list open instead of finishing it.
        assertFalse(categories.isFinishing());
    }

    private List<ActivityInstance> swims() {
        // Results are sorted by instance start, so index 0 is always the earliest occurrence of
        // the series.
        List<ActivityInstance> swims = ActivityDao.searchActivitesByName("swim", true);
        swims.sort((a, b) -> Long.compare(a.getInstanceStartDate(), b.getInstanceStartDate()));
        return swims;
    }

    /** Types the name on the text input screen. */
    private static void name(ActivityController<EditActivityView> edit, String name) {
        edit.get().findViewById(R.id.name_field).performClick();
        ActivityController<TextInputView> input = Screens.open(edit.get(), TextInputView.class);
        // The text input opens a second screen where the typing happens. Its result goes back to
        // the text input, then to the form, in that order.
        TextInputViewImpl typing = Screens.open(input.get(), TextInputViewImpl.class).get();
        ((EditText) typing.findViewById(R.id.input_text)).setText(name);
        typing.findViewById(R.id.ok).performClick();
        Screens.answer(input, typing);
        Screens.answer(edit, input.get());
        // The form's name field must show the typed name once both answers are passed back.
        assertEquals(name, Views.text(edit.get(), R.id.name_field));
    }

    /** Types a 24-hour time such as "1030" on the time input screen's keyboard. */
    private static void time(ActivityController<EditActivityView> edit, int field, String digits) {
        edit.get().findViewById(field).performClick();
        TimeInputView input = Screens.open(edit.get(), TimeInputView.class).get();
        // Each character is pressed as a key on the input's own keyboard.
        for (char digit : digits.toCharArray()) {
            Views.key(input.findViewById(R.id.keyboard), String.valueOf(digit));
        }
        Screens.clickToolbar(input, R.id.toolbar, 4);
        Screens.answer(edit, input);
        // "1000" is expected to read "10:00": the first two digits, a colon, then the rest.
        // Surrounding blanks in the field's text are trimmed before comparing.
        assertEquals(digits.substring(0, 2) + ":" + digits.substring(2), Views.text(edit.get(), field).trim());
    }

    /**
     * Depth-first: returns the view itself if it is a CheckBox, otherwise the first CheckBox among
     * its children in order, or null when the subtree has none.
     */
    private static CheckBox findBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
