/*
 * Checks that choices saved on two calendar settings screens are the ones the app then uses. The
 * screens are reached through SettingsSteps' openSetting and clickToolbar. One test picks the
 * add-activity wizard mode, then has SelectAddActivityWizard start AddActivityWizard. The other
 * registers Ringtones as the media store provider, picks an alarm sound and an alarm time, and
 * reads them back through AlarmSounds, the notification channel and the preferences. Login is
 * seeded before each test and the config settings are cleared after it.
 */
package com.melravel.handicalendar.calendar;

import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.AlarmSounds;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {

    @Before
    public void setUp() {
        TestState.seedLoggedIn(null);
    }

    /** The stored login state outlives the test in the process; the next test starts logged out. */
    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void theAddActivityModeChosenInItsScreenPicksTheWizard() {
        ActivityController<AddActivitySettingsView> settings = openSetting("Add activity", AddActivitySettingsView.class);
        // Selects the wizard option, then closes the screen through its toolbar button at index 4
        // so the choice is saved.
        settings.get().findViewById(R.id.add_wizard).performClick();
        clickToolbar(settings.get(), R.id.toolbar, 4);

        // A fresh SelectAddActivityWizard reads the saved mode and must at once start
        // AddActivityWizard.
        SelectAddActivityWizard add = Robolectric.buildActivity(SelectAddActivityWizard.class).setup().get();
        assertEquals(AddActivityWizard.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAlarmSoundAndTimeChosenInTheirScreenAreWhatTheAlarmsUse() {
        // Registers Ringtones under MediaStore.AUTHORITY, so the alarm sound screen's media
        // queries get the two rows it supplies.
        Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
        ActivityController<AlarmSoundSettingsView> settings = openSetting("Alarm sound", AlarmSoundSettingsView.class);
        ((Spinner) settings.get().findViewById(R.id.spinner_activity_with_OK)).setSelection(1);
        ((Spinner) settings.get().findViewById(R.id.spinner_alarmtime)).setSelection(5);
        clickToolbar(settings.get(), R.id.toolbar, 4);

        Uri chime = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2");
        assertEquals(chime, AlarmSounds.getAlarmWithConfirmUri());
        NotificationManager notifications = (NotificationManager) settings.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The chosen sound must also be set on the confirm-alarm notification channel, whose id
        // comes from HandiSettings.
        assertEquals(chime, notifications.getNotificationChannel(HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.get()).getSound());
        // "5 minutes"
        assertEquals(5 * 60 * 1000, HandiPreferences.getInt(settings.get(), R.string.setting_alarming_time, 0));
    }

    /** The device's alarm sounds, "Bell" and "Chime", as its media provider offers them. */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection. Each row has four values, so MatrixCursor
            // accepts the rows only when the projection has four columns. Any URI other than the
            // internal audio table gets an empty cursor.
            MatrixCursor sounds = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                sounds.addRow(new Object[] {1, "Bell", "Bell", "bell"});
                sounds.addRow(new Object[] {2, "Chime", "Chime", "chime"});
            }
            return sounds;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // Each open creates a new empty ".ogg" file in the cache directory and returns it
            // read-only, so a reader finds a file but no sound data.
            try {
                File sound = File.createTempFile("sound", ".ogg", RuntimeEnvironment.getApplication().getCacheDir());
                return ParcelFileDescriptor.open(sound, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // An I/O failure turns into an AssertionError, which fails the test instead of
                // returning null.
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same audio type, whichever sound is asked for.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing: insert gives no URI and the other two
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
