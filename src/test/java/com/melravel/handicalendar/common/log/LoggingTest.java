package com.melravel.handicalendar.common.log;

import static org.junit.Assert.assertTrue;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.settings.ConfigSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /** The support id made at start outlives the test in the process. */
    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void messagesAndExceptionsGoToTheProcessLogFileAndCrashReportsCarryTheSupportId() throws Exception {
        // Robolectric keeps Logg loaded from an earlier test, with its file in that test's folder:
        // open the writer as a new process does.
        ReflectionHelpers.setStaticField(Logg.class, "mLogWriter", new LogWriter());

        Logg.d("Opened the calendar");
        Logg.exception(new IllegalStateException("No such activity"));

        String log = new String(Files.readAllBytes(new File(LogWriter.getLogFolder(),
                RootProject.getProcessName() + ".txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[" + RootProject.getProcessName() + "]["));
        assertTrue(log, log.contains("[LOG] - Opened the calendar\r\n"));
        assertTrue(log, log.contains("[EXCEPT] - null\r\njava.lang.IllegalStateException: No such activity"));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(entry -> entry.msg.equals("user id: " + RootApplication.getSupportId())));
    }
}
