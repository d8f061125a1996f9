/*
 * Robolectric tests of checklists made and edited with the fast, plain-text editor, driven through
 * Ui as a user would drive them. Text inputs are answered in order: first the list's name, then
 * its tasks, one per line. The first test follows a checklist from creation to an activity's info
 * item and ticks it per occurrence. The others cover blank input, cancelling, deleted lists and a
 * recreated editor. Where a test needs a ready list, it saves one straight through ChecklistDao.
 */
package com.melravel.handicalendar.sortable.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.BaseActivityView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.sortable.Ui;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.checklist.info.ChecklistInfoListView;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.checklist.views.OneChecklistWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /**
     * Milliseconds in a day, used to step from one occurrence of the daily activity to the next.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void fastEditorLoggedIn() {
        // Resets the tracked screens and the state of earlier tests and seeds a logged-in app, so
        // each test starts with no stored items.
        Ui.loggedIn();
        // The user's choice in the checklist settings: the fast (plain text) editor.
        new HandiPreferences(RuntimeEnvironment.getApplication()).getEditor().putInt("setting_checklist_create_mode", 0).commit();
    }

    @Test
    public void checklistMadeFastIsListedAttachedAndTickedPerOccurrence() throws Exception {
        ArrangeChecklistsView arrange = Ui.start(ArrangeChecklistsView.class, new Intent());
        // Button 0 of the upper toolbar is expected to start the fast editor, because the
        // preference set before each test chooses it.
        Ui.press(arrange, R.id.toolbar_up, 0);
        EditChecklistFast fast = Ui.follow(arrange, EditChecklistFast.class);
        // The first answer names the list and the second gives its tasks; the empty line between
        // Wash and Dress is dropped, which leaves three tasks.
        Ui.text(fast, "Morning");
        Ui.text(fast, "Wash\n\nDress\nEat");
        // Hands the editor's result back to the arrange screen, which must then list "Morning"
        // once its list is laid out.
        Ui.back(fast, arrange);
        Ui.await(() -> Ui.shown(arrange).contains("Morning|"));
        assertEquals(3, ((ChecklistLocalSortable) ChecklistDao.getAll().get(0)).getCheckListItemList().size());

        // Picked as the info item of an activity, its tasks reordered by retyping the lines.
        ChecklistInfoListView pick = Ui.start(ChecklistInfoListView.class, new Intent());
        Ui.clickRow(pick, "Morning");
        EditChecklistFast info = Ui.follow(pick, EditChecklistFast.class);
        // The editor pre-fills the tasks one per line, each followed by a newline, so the three
        // tasks give "Wash\nDress\nEat\n".
        assertEquals("Wash\nDress\nEat\n", Ui.peek(info, TextInputView.class).getStringExtra("handiTextInputPreFilledText"));
        // Typing the same lines in a new order reorders the saved tasks.
        Ui.text(info, "Wash\nEat\nDress");
        Ui.back(info, pick);
        // The picker's result intent carries the chosen checklist as info data, which is attached
        // here to a new daily activity.
        WhaleActivity act = daily((ChecklistInfoData) HandiInfoCreator.getInfoDataFromIntent(shadowOf(pick).getResultIntent()));

        long today = act.getStartTime();
        OneChecklistWidget widget = show(act, today);
        assertEquals("Wash|Eat|Dress|", Ui.texts(widget));
        // Ticking the image button in the Eat row marks only the middle task for today's
        // occurrence; a fresh screen for the next day shows no task ticked.
        Ui.row(Ui.find(widget, ListView.class), "Eat").findViewById(R.id.image_button).performClick();
        assertEquals("[false, true, false]", ticks(show(act, today)));
        assertEquals("[false, false, false]", ticks(show(act, today + DAY)));
    }

    @Test
    public void fastEditorSkipsEmptyTasksAsksForOneAndDropsTheLinesTakenAway() throws Exception {
        ChecklistLocalSortable morning = new ChecklistLocalSortable();
        morning.setName("Morning");
        List<CheckItem> tasks = new ArrayList<>();
        for (String task : new String[] {"Wash", "Dress", "Eat"}) {
            tasks.add(new CheckItem(task, false));
        }
        morning.setCheckListItemList(tasks);
        ChecklistDao.save(morning);

        EditChecklistFast fast = Ui.start(EditChecklistFast.class, new Intent().putExtra("selected_data_item_id", morning.getId()));
        Ui.text(fast, "Morning");
        // Input made only of blanks and line breaks counts as no task, so the editor shows the
        // checklist_no_task message and asks again after the message is answered.
        Ui.text(fast, "   \n ");
        assertTrue(Ui.shown(Ui.follow(fast, MessageView.class)).contains(fast.getString(R.string.checklist_no_task)));
        Ui.answer(fast, MessageView.class, Activity.RESULT_OK, null);
        // Blank lines are skipped and Dress, which is no longer typed, is dropped; the tasks keep
        // the typed order, Eat then Wash.
        Ui.text(fast, "Eat\n\n\nWash");
        assertTrue(fast.isFinishing());

        List<String> names = new ArrayList<>();
        for (CheckItem task : ((ChecklistLocalSortable) ChecklistDao.get(morning.getId())).getCheckListItemList()) {
            names.add(task.getName());
        }
        assertEquals("[Eat, Wash]", names.toString());

        // A name cleared before cancelling is refused when the save is confirmed
        fast = Ui.start(EditChecklistFast.class, new Intent().putExtra("selected_data_item_id", morning.getId()));
        // Cancelling the name input with an empty text still leads to a save question; confirming
        // it gives the no-name error, and the stored name stays "Morning".
        Ui.answer(fast, TextInputView.class, Activity.RESULT_CANCELED, new Intent().putExtra("handiTextInputResult", ""));
        assertTrue(Ui.shown(Ui.follow(fast, MessageView.class)).contains(fast.getString(R.string.save)));
        Ui.answer(fast, MessageView.class, Activity.RESULT_OK, null);
        assertTrue(Ui.shown(Ui.follow(fast, MessageView.class)).contains(fast.getString(R.string.nonameerror)));
        assertEquals("Morning", ChecklistDao.get(morning.getId()).getName());
    }

    @Test
    public void fastEditorStartsNoInputForAListDeletedElsewhereNorAgainWhenRecreated() {
        Screens.grantPermissions();
        ChecklistLocalSortable morning = new ChecklistLocalSortable();
        morning.setName("Morning");
        morning.setCheckListItemList(new ArrayList<>());
        // A list that is already marked deleted: the editor is expected to finish at once with a
        // message and to ask for no text input.
        morning.setDeleted(true);
        ChecklistDao.save(morning);

        EditChecklistFast gone = Ui.start(EditChecklistFast.class, new Intent().putExtra("selected_data_item_id", morning.getId()));
        assertTrue(gone.isFinishing());
        String started = startedScreens(gone);
        assertTrue(started.contains(MessageView.class.getName()));
        assertFalse(started.contains(TextInputView.class.getName()));

        ChecklistLocalSortable evening = new ChecklistLocalSortable();
        evening.setName("Evening");
        evening.setCheckListItemList(new ArrayList<>());
        ChecklistDao.save(evening);
        ActivityController<EditChecklistFast> fast = Robolectric.buildActivity(EditChecklistFast.class,
                new Intent().putExtra("selected_data_item_id", evening.getId())).setup();
        // This check also consumes the intent of the first input request, so after recreate only a
        // new request could show up.
        assertTrue(startedScreens(fast.get()).contains(TextInputView.class.getName()));
        // Recreating the editor must not make it ask for the input again.
        fast.recreate();
        assertFalse(startedScreens(fast.get()).contains(TextInputView.class.getName()));
    }

    /** A daily activity from today at ten with the checklist as its info item. */
    private static WhaleActivity daily(ChecklistInfoData checklist) {
        WhaleActivity act = new WhaleActivity(ActivityBase.DAILY_RECURRING, 0x3FFF);
        act.setTitle("Start the day");
        HandiDate start = new HandiDate();
        // Ten hours in milliseconds, which puts the start at ten o'clock on today's date.
        start.setTime(10 * 3600 * 1000);
        act.setStartTime(start.getDateTimeInMs());
        act.setDuration(3600 * 1000);
        // The repetition ends seven days after the first start, so both today and tomorrow have
        // occurrences.
        act.setEndTime(start.getDateTimeInMs() + 7 * DAY);
        act.setInfoItem(new InfoDataCollection(checklist));
        // The activity is stored so that show can load it back by id.
        ActivityDao.addOrUpdateWhaleActivity(act);
        return act;
    }

    /** The checklist as the activity's screen shows it for the occurrence on that day. */
    private static OneChecklistWidget show(WhaleActivity act, long day) {
        // getInstance(day) is expected to give the occurrence on that day; the screen is started
        // fresh on each call, so the ticks it shows come from stored state.
        Intent intent = new Intent().putExtra(BaseActivityView.ACTIVITY_TO_DISPLAY,
                ActivityDao.getWhaleActivityById(act.getId()).getInstance(day));
        return Ui.find(Ui.start(ActivityView.class, intent).getWindow().getDecorView(), OneChecklistWidget.class);
    }

    /** The screens the activity has started, most recent first. */
    private static String startedScreens(Activity activity) {
        StringBuilder started = new StringBuilder();
        // Each getNextStartedActivity call removes the intent it returns, so calling this helper
        // twice returns only the intents started in between.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.append(next.getComponent()).append('|');
        }
        return started.toString();
    }

    /**
     * The checked state of each task in the widget's list, in list order, as a string such as
     * "[false, true, false]".
     */
    private static String ticks(OneChecklistWidget widget) {
        List<Boolean> ticks = new ArrayList<>();
        for (CheckItem item : widget.getChecklistDataItem().getCheckListItemList()) {
            ticks.add(item.isChecked());
        }
        return ticks.toString();
    }
}
