package com.melravel.handicalendar.shared.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.log.LogWriter;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.push.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melravel.standin.WhaleStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private WhaleStandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
        // The Android id set here names the upload: the screen is expected to show "File name:
        // device-7.zip".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // A known line placed in the log folder, so each test can find it inside the uploaded zip
        // as other.txt.
        Files.write(new File(LogWriter.getLogFolder(), "other.txt").toPath(), "a logged line".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void theLogSettingsSendTheZippedLogsOnceTheConnectionIsChecked() throws Exception {
        LogSettingsView logs = openSetting("Log files", LogSettingsView.class).get();
        Button upload = logs.findViewById(R.id.upload_to_server);
        // The upload button is expected to become enabled only after a connection check, which the
        // server sees as a GET of /generate_204.
        Screens.await(upload::isEnabled);
        assertTrue(mServer.getRequests().contains("GET /generate_204"));
        assertEquals("Send to support", upload.getText().toString());

        upload.performClick();

        // After the upload, the button is expected to be disabled and to show the sent message, so
        // the wait covers both the received upload and the disabled button.
        Screens.await(() -> !mServer.getLogUploads().isEmpty() && !upload.isEnabled());
        assertEquals("The log files have been sent.", upload.getText().toString());
        assertEquals("File name: device-7.zip", ((TextView) logs.findViewById(R.id.upload_to_server_device_id)).getText().toString());
        assertEquals("a logged line", entry(mServer.getLogUploads().get(0), "other.txt"));
    }

    @Test
    public void aLogFilePushSendsTheZippedLogs() throws Exception {
        PushMessagingService push = Robolectric.setupService(PushMessagingService.class);

        // A push of type "log_file" with no data is expected to start the upload with no screen
        // open.
        push.onMessageReceived(new RemoteMessage("log_file", Collections.emptyMap()));

        Screens.await(() -> !mServer.getLogUploads().isEmpty());
        assertEquals("a logged line", entry(mServer.getLogUploads().get(0), "other.txt"));
    }

    /** The text of the named file in the zip. */
    private static String entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError(name + " is not in the zip");
    }
}
