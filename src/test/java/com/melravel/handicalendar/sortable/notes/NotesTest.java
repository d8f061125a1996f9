/*
 * Runs one note through its uses. The note is created in NotesListView through NoteView, picked in
 * NotesInfoListView and attached as NoteInfoData to a stored WhaleActivity. ActivityView and
 * InfoNoteView must then show its full text. The manifest's shortcut action must open
 * NotesListView as a picker that returns the note's id, and the first list must still open the
 * note for editing.
 */
package com.melravel.handicalendar.sortable.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.BaseActivityView;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.sortable.Ui;
import com.melravel.handicalendar.sortable.notes.data.NoteLocalSortable;
import com.melravel.handicalendar.sortable.notes.dataitem.NoteDao;
import com.melravel.handicalendar.sortable.notes.info.NoteHandiInfoClient;
import com.melravel.handicalendar.sortable.notes.info.NotesInfoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void noteIsListedByItsFirstLineAttachedShownAndPickedThroughTheShortcut() throws Exception {
        Ui.loggedIn();
        NotesListView list = Ui.start(NotesListView.class, new Intent());
        // Toolbar button 2 is pressed only once it is visible.
        Ui.await(() -> Ui.button(list, R.id.toolbar, 2).getVisibility() == View.VISIBLE);
        Ui.press(list, R.id.toolbar, 2);
        NoteView note = Ui.follow(list, NoteView.class);
        // The text has two lines. The list rows show only "Buy milk", while the other views show
        // both lines.
        Ui.text(note, "Buy milk\nand bread");
        Ui.press(note, R.id.toolbar, 4);
        Ui.back(note, list);
        Ui.await(() -> Ui.shown(list).contains("Buy milk|"));

        // Attached to an activity from the notes info list.
        NotesInfoListView pick = Ui.start(NotesInfoListView.class, new Intent());
        // Clicking the row opens InfoNoteView. Button 4 and going back leave pick with a result
        // intent that carries the note's info data.
        Ui.clickRow(pick, "Buy milk");
        InfoNoteView info = Ui.follow(pick, InfoNoteView.class);
        Ui.press(info, R.id.toolbar, 4);
        Ui.back(info, pick);
        NoteInfoData data = (NoteInfoData) HandiInfoCreator.getInfoDataFromIntent(shadowOf(pick).getResultIntent());
        WhaleActivity act = new WhaleActivity();
        act.setTitle("Shop");
        act.setStartTime(System.currentTimeMillis());
        // The activity lasts one hour from now: 3600 × 1000 ms.
        act.setEndTime(act.getStartTime() + 3600 * 1000);
        act.setInfoItem(new InfoDataCollection(data));
        ActivityDao.addOrUpdateWhaleActivity(act);
        // ActivityView gets the stored activity's instance at its start time.
        ActivityView shown = Ui.start(ActivityView.class, new Intent().putExtra(BaseActivityView.ACTIVITY_TO_DISPLAY,
                ActivityDao.getWhaleActivityById(act.getId()).getInstance(act.getStartTime())));
        assertTrue(Ui.shown(shown).contains("Buy milk\nand bread|"));
        // The info data is read back from the stored activity, then handed to a fresh
        // InfoNoteView.
        NoteInfoData attached = (NoteInfoData) ActivityDao.getWhaleActivityById(act.getId()).getInfoItem().get();
        InfoNoteView edit = Ui.start(InfoNoteView.class, new Intent().putExtra(NoteHandiInfoClient.INFO_EXTRA, attached));
        assertTrue(Ui.shown(edit).contains("Buy milk\nand bread|"));

        // The shortcut action declared in the manifest opens the list as a picker.
        Intent shortcut = new Intent("se.melravel.info.notes.SHORTCUT_NOTE_LIST");
        // The action must resolve through the manifest to NotesListView.
        assertEquals(NotesListView.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shortcut, 0).activityInfo.name);
        NotesListView picker = Ui.start(NotesListView.class, shortcut);
        Ui.await(() -> Ui.shown(picker).contains("Buy milk|"));
        Ui.clickRow(picker, "Buy milk");
        // Clicking a row in picker mode finishes the list.
        assertTrue(picker.isFinishing());
        String id = shadowOf(picker).getResultIntent().getStringExtra("selected_data_item_id");
        // The returned id leads to the note with both lines.
        assertEquals("Buy milk\nand bread", ((NoteLocalSortable) NoteDao.get(id)).getNote());

        // The first list, opened before the others, still opens the note in NoteView.
        Ui.clickRow(list, "Buy milk");
        assertTrue(Ui.shown(Ui.follow(list, NoteView.class)).contains("Buy milk\nand bread|"));
    }
}
