/*
 * Tests voice notes with the test itself hosting VoiceNoteService. A note is recorded, listed,
 * played, renamed and deleted. A new list opened while the service runs must send the user to the
 * playing note, and the info list must report a running recording. The test hands the screens'
 * start intents to the service and checks its state after each toolbar press. Helpers fake a
 * running-service entry, pick the last start intent and read a private field.
 */
package com.melravel.handicalendar.sortable.voicenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.Ui;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.voicenote.VoiceNoteService.VoiceState;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;
import com.melravel.handicalendar.sortable.voicenote.listviews.VoiceNotesInfoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    @Test
    public void voiceNoteIsRecordedListedPlayedRenamedAndDeleted() throws Exception {
        Ui.loggedIn();
        // The test is the host: it runs the service the screens start and bind, and its media
        // files last three seconds.
        Application app = RuntimeEnvironment.getApplication();
        // Every media file reports 3000 ms, which is the "00:03" expected on screen.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // One service instance, created once. Registering its binder makes the screens'
        // bindService calls reach this instance.
        ServiceController<VoiceNoteService> service = Robolectric.buildService(VoiceNoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceNoteService.class),
                service.get().onBind(null));

        VoiceNotesListView list = Ui.start(VoiceNotesListView.class, new Intent());
        Ui.await(() -> Ui.button(list, R.id.toolbar, 2).getVisibility() == View.VISIBLE);
        Ui.press(list, R.id.toolbar, 2);
        NewVoiceNoteView record = Ui.follow(list, NewVoiceNoteView.class);
        // Robolectric only records startService calls, so the test delivers the last one itself,
        // here with start id 1.
        service.withIntent(started(app)).startCommand(0, 1);
        // Record (no idling while it runs: its blinking goes on until stopped), then stop.
        Ui.button(record, R.id.toolbar, 1).performClick();
        assertEquals(VoiceState.Recording, service.get().getState());
        // Reads the service's private recorder to learn the file it records to.
        ShadowMediaRecorder recorder = Shadow.extract(field(service.get(), "mRecorder"));
        // The file is created by hand so the delete step later has a file to remove.
        assertTrue(new File(recorder.getOutputPath()).createNewFile());
        Ui.press(record, R.id.toolbar, 1);
        // The length shown comes from the 3000 ms media info.
        assertTrue(Ui.shown(record).contains("00:03|" + record.getString(R.string.recording_done)));
        Ui.press(record, R.id.toolbar, 4);
        assertTrue(record.isFinishing());
        // The list is restarted so it reloads and shows the new note, named "Voice note 1".
        Ui.restart(list);
        Ui.await(() -> Ui.shown(list).contains("Voice note 1|"));

        Ui.clickRow(list, "Voice note 1");
        PlayVoiceNoteView play = Ui.follow(list, PlayVoiceNoteView.class);
        // The play screen's start intent is delivered with start id 2.
        service.withIntent(started(app)).startCommand(0, 2);
        Ui.press(play, R.id.toolbar, 2);
        assertEquals(VoiceState.Playing, service.get().getState());
        // Playback uses the file the recorder wrote to.
        assertEquals(recorder.getOutputPath(), service.get().getFileName());
        // A list opened while the note plays, with no row selected, sends the user to that note
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager now reports the service as running. A new list with no row selected
        // forwards to PlayVoiceNoteView with the note in "voiceNoteDataItem".
        shadowOf(activityManager).setServices(Collections.singletonList(running(app)));
        Intent playing = Ui.peek(Ui.start(VoiceNotesListView.class, new Intent()), PlayVoiceNoteView.class);
        assertEquals("Voice note 1", ((VoiceNoteLocalSortable) playing.getSerializableExtra("voiceNoteDataItem")).getName());
        // Cleared so later lists open normally.
        shadowOf(activityManager).setServices(Collections.emptyList());
        // A second press of button 2 stops playback.
        Ui.press(play, R.id.toolbar, 2);
        assertEquals(VoiceState.Idle, service.get().getState());

        Ui.press(play, R.id.toolbar, 4);
        Ui.text(play, "Shopping");
        // The image picker that renaming opens is cancelled, and the new name is kept anyway.
        Ui.answer(play, ImagePickerView.class, Activity.RESULT_CANCELED, null);
        assertTrue(Ui.shown(play).contains("Shopping (00:03)|"));
        assertEquals("Shopping", VoiceNoteDao.getAll().get(0).getName());

        Ui.press(play, R.id.toolbar, 3);
        // Button 3 asks for a confirmation, answered with OK.
        Ui.answer(play, MessageView.class, Activity.RESULT_OK, null);
        Ui.back(play, list);
        // The note stays in the dao marked deleted, but its sound file is gone and its row is
        // hidden.
        assertTrue(VoiceNoteDao.getAll().get(0).isDeleted());
        assertFalse(new File(((VoiceNoteLocalSortable) VoiceNoteDao.getAll().get(0)).getAbsoluteSoundPath()).exists());
        assertFalse(Ui.shown(list).contains("Shopping"));
    }

    @Test
    public void theInfoListTellsThatARecordingRunsOn() {
        Ui.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // The only running service reported is VoiceNoteService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running(app)));

        VoiceNotesInfoList list = Ui.start(VoiceNotesInfoList.class, new Intent().putExtra("infoExtra", true));

        MessageView message = Ui.follow(list, MessageView.class);
        assertTrue(Ui.shown(message).contains(message.getString(R.string.notes_service_is_running)));
    }

    /**
     * Only the component is set; that is the field the checks compare.
     */
    private static ActivityManager.RunningServiceInfo running(Application app) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VoiceNoteService.class);
        return running;
    }

    /** The start the screens asked of the service last (binding counts as a start here too). */
    private static Intent started(Application app) {
        // Drains every queued start and keeps the last one that has VOICE_NOTE_MODE, or null if
        // none has it. Because the queue is emptied, each call sees only the starts since the
        // previous call.
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next.hasExtra(VoiceNoteService.VOICE_NOTE_MODE) ? next : last;
        }
        return last;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, not its superclasses, and throws
        // NoSuchFieldException when the field is missing.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
