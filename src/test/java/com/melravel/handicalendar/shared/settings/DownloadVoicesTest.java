package com.melravel.handicalendar.shared.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.clickRow;
import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.open;
import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.net.download.DownloadService;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.configuration.DownloadVoicesWizardView;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.dialogs.HandiProgressDialog;
import com.melravel.standin.WhaleStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DownloadVoicesTest {

    private WhaleStandInServer mServer;
    /**
     * The one service instance that is both bound and started in each test, so the screen's
     * binding and the download it runs reach the same object.
     */
    private ServiceController<DownloadService> mService;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
        // The system's part: the service that the screen starts and binds to.
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(DownloadService.class).create();
        // Registers the service's binder under its component name, so a bindService call from a
        // screen is answered with it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                mService.get().onBind(null));
    }

    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void aChosenVoiceIsDownloadedAndCheckedAndFilesAlreadyThereAreSkipped() throws Exception {
        // The two files are 16 and 17 bytes, so the voice is offered as "33 B", a size that counts
        // the file already on disk.
        byte[] first = "first voice file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second voice file".getBytes(StandardCharsets.UTF_8);
        String language = Locale.getDefault().getLanguage();
        mServer.addVoiceFile(language, "Anna", 1, "/system/voices/anna/a.bin", first);
        mServer.addVoiceFile(language, "Anna", 1, "/system/voices/anna/b.bin", second);
        // Puts the first file under the base path before the screen opens, so only b.bin should be
        // fetched; the request checks below confirm that a.bin is never requested.
        File present = new File(PathHandler.getBasePath() + "/system/voices/anna/a.bin");
        present.getParentFile().mkdirs();
        Files.write(present.toPath(), first);

        ActivityController<TTSSettingsMenu> menu = openSetting("Speech", TTSSettingsMenu.class);
        ActivityController<BaseListView> list = open(menu.get(), BaseListView.class);
        clickRow(list.get(), "Download voices");
        DownloadVoicesView voices = open(list.get(), DownloadVoicesView.class).get();
        download(voices, "Voice: Anna (33 B)");

        LinearLayout checkboxes = voices.findViewById(R.id.checkbox_holder);
        // Once downloaded, the voice is no longer offered: the holder empties and the "no voices"
        // view shows.
        Screens.await(() -> voices.findViewById(R.id.no_voices_available).getVisibility() == View.VISIBLE);
        assertEquals(0, checkboxes.getChildCount());
        // The progress dialog is read from a private field by reflection, and its bar is expected
        // to be full at 100.
        HandiProgressDialog progress = ReflectionHelpers.getField(voices, "mProgressDialog");
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.load_bar)).getProgress());
        assertArrayEquals(second, Files.readAllBytes(new File(PathHandler.getBasePath() + "/system/voices/anna/b.bin").toPath()));
        assertTrue(mServer.getRequests().contains("GET /systemfiles2/files/" + language + "/system/voices/anna/b.bin"));
        assertFalse(mServer.getRequests().contains("GET /systemfiles2/files/" + language + "/system/voices/anna/a.bin"));
        // The downloaded voice is also stored in the preferences as the chosen voice name.
        assertEquals("Anna", new HandiPreferences(voices).getString(R.string.setting_voice_name, null));
    }

    @Test
    public void theLoginWizardTellsTheVoicesWereDownloadedAndCloses() throws Exception {
        // A single five-byte file, so the wizard offers it as "Voice: Bo (5 B)".
        mServer.addVoiceFile(Locale.getDefault().getLanguage(), "Bo", 1, "/system/voices/bo/a.bin", "voice".getBytes(StandardCharsets.UTF_8));

        DownloadVoicesWizardView wizard = Robolectric.buildActivity(DownloadVoicesWizardView.class).setup().get();
        download(wizard, "Voice: Bo (5 B)");

        // After the download, the wizard is expected to finish on its own and start a message
        // screen.
        Screens.await(wizard::isFinishing);
        Intent message = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MessageView.class.getName(), message.getComponent().getClassName());
        assertTrue(new File(PathHandler.getBasePath() + "/system/voices/bo/a.bin").isFile());
    }

    /** Ticks the voice with the given text, clicks OK and runs the download the screen starts, as the system would. */
    private void download(DownloadVoicesView screen, String voice) {
        LinearLayout checkboxes = screen.findViewById(R.id.checkbox_holder);
        // The list fills after the screen starts, and exactly one voice is expected in it.
        Screens.await(() -> checkboxes.getChildCount() == 1);
        CheckBox box = (CheckBox) checkboxes.getChildAt(0);
        assertEquals(voice, box.getText().toString());
        box.setChecked(true);
        clickToolbar(screen, R.id.toolbar, 4);
        // Confirming is expected to start DownloadService, not only bind to it; the intent is
        // taken from the application's record of started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the intent is passed to
        // onStartCommand of the registered instance, with flags 0 and start id 1.
        mService.get().onStartCommand(started, 0, 1);
    }
}
