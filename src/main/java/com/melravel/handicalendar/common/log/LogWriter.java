/*
 * Appends log lines for the current process to a private file named after the process. Each line
 * carries a timestamp, the thread name and memory usage. Every write is flushed and then the file
 * size is checked. Once the file passes 6 MiB, it is closed, renamed to the .old name in place of
 * any earlier one, and a fresh file is opened. So each process keeps the current file and at most
 * one older one.
 */
package com.melravel.handicalendar.common.log;

import android.content.Context;
import android.os.Debug;

import com.melravel.handicalendar.common.baseapplication.RootProject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
    private static final String STANDARD_LOG_LVL = "LOG";
    private static final String EXCEPTION_LOG_LVL = "EXCEPT";
    private static final String ERROR_LOG_LVL = "ERROR";

    private static final String LOG_FOLDER = "log_folder";

    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes; rotation starts only when the file is strictly larger.
     */
    private static final long MAX_LOG_FILE_SIZE = 6 * 1024 * 1024;
    private static final String LOG_FILE_EXT = ".txt";
    private static final String OLD_LOG_FILE_EXT = ".old";

    private static final String LOG_DATE_STAMP = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private PrintStream mLogPrinter;

    private FileOutputStream mFileOutput;

    final private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(LOG_DATE_STAMP);

    public static File getLogFolder() {
        // getDir creates the folder under the app's private data directory if it does not exist
        // yet.
        return RootProject.getContext().getDir(LOG_FOLDER, Context.MODE_PRIVATE);
    }

    public LogWriter() {
        initLogPrinters();
    }

    public void writeLog(String msg) {
        log(msg, STANDARD_LOG_LVL);
    }

    public void writeCaughtException(String msg, Throwable e) {
        log(msg, EXCEPTION_LOG_LVL);
        logStackTrace(e);
    }

    public void writeError(String msg, Throwable e) {
        log(msg, ERROR_LOG_LVL);
        logStackTrace(e);
    }

    private void initLogPrinters() {
        String processName = RootProject.getProcessName();
        try {
            File logFile = new File(getLogFolder(), processName + LOG_FILE_EXT);
            // Opened in append mode, so a new LogWriter for the same process keeps adding to the
            // existing file.
            mFileOutput = new FileOutputStream(logFile, true);
            mLogPrinter = new PrintStream(mFileOutput);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void log(String s, String type) {
        // Builds a line such as "[time][process][thread][d:42][n:7][LOG] - message" ended by CRLF.
        StringBuilder sb = new StringBuilder("[");
        sb.append(getTimestamp()).append("][");
        sb.append(RootProject.getProcessName()).append("][");
        sb.append(Thread.currentThread().getName()).append("][");
        sb.append("d:").append(getUsedHeapMem()).append("][");
        sb.append("n:").append(getUsedNativeMem()).append("][");
        sb.append(type).append("] - ");
        sb.append(s).append("\r\n");
        // The size check runs after the line is written and flushed, so the line that crosses the
        // limit stays in the file that gets renamed.
        mLogPrinter.print(sb.toString());
        mLogPrinter.flush();
        checkMaxLogFileSize();
    }

    private void logStackTrace(Throwable e) {
        if (e != null) {
            e.printStackTrace(mLogPrinter);
        }
    }

    private String getTimestamp() {
        return simpleDateFormat.format(new Date());
    }

    private static String getUsedHeapMem() {
        Runtime r = Runtime.getRuntime();
        // Used Java heap as a whole percent of the maximum heap: 48 MiB used of 192 MiB gives 25,
        // and the cast drops any fraction.
        long used = r.totalMemory() - r.freeMemory();
        return String.valueOf((int) (((double) (used) / r.maxMemory()) * 100d));
    }

    private static String getUsedNativeMem() {
        Runtime r = Runtime.getRuntime();
        long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
        // Native allocations are divided by the Java heap limit, so this figure is relative to
        // that limit and can exceed 100.
        return String.valueOf((int) (((double) nativeHeapSize / r.maxMemory()) * 100d));
    }

    private void checkMaxLogFileSize() {
        try {
            if (isLogFileTooBig()) {
                String processName = RootProject.getProcessName();
                // Both streams are closed before the rename, so the file is no longer held open
                // while it is moved.
                mLogPrinter.flush();
                mLogPrinter.close();
                mFileOutput.flush();
                mFileOutput.close();
                File oldFile = new File(getLogFolder(), processName + OLD_LOG_FILE_EXT);
                // Removing the earlier .old file makes room for the rename, leaving only one older
                // generation.
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                File oldLogFile = new File(getLogFolder(), processName + LOG_FILE_EXT);
                oldLogFile.renameTo(oldFile);
                // Opens a new, empty file under the original name for the lines that follow.
                initLogPrinters();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isLogFileTooBig() throws IOException {
        if (mFileOutput != null) {
            // A closed channel is only reported here; size() below then throws, and
            // checkMaxLogFileSize catches that.
            if (!mFileOutput.getChannel().isOpen()) {
                Analytics.trackUnexpectedBehavior("LogWriter", "File output channel for logging is closed");
            }
        }
        return (mFileOutput != null && mFileOutput.getChannel().size() > MAX_LOG_FILE_SIZE);
    }
}
