/*
 * Builds one text attachment for each crash report from two preference dumps and the joined
 * log-folder files, named after the app version and current time. Log bytes are trimmed so the
 * attachment stays within seven mebibytes.
 */
package com.melravel.handicalendar.common.log

import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import java.text.SimpleDateFormat
import java.util.Date

class AppCenterCrashesListener : AbstractCrashesListener() {
    override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {
        val timestamp = SimpleDateFormat("yyyy-M-dd_hh:mm:ss").format(Date())
        val log = "${report.device.appVersion}_${timestamp}.log"
        val preferenceBytes = ErrorReporter.getPrefs().toByteArray()
        val preferenceMyMelravelBytes = ErrorReporter.getMyMelravelPreferences().toByteArray()

        val listLogFiles = LogWriter.getLogFolder().listFiles()!!
        // Sorts the files, then prepends each one, so sorted files A, B, C become C+B+A.
        val compressedLogsFromFiles = listLogFiles
            .sorted()
            .map { it.readBytes() }
            .reduce { acc, entry -> entry + acc }


        // Space left for logs, e.g. 7340032 minus 2000 preference bytes gives 7338032.
        val maxSize = (7 * 1024 * 1024) -
                preferenceBytes.size -
                preferenceMyMelravelBytes.size
        // Keeps the trailing bytes, which come from the first-sorted files.
        val truncatedBytes = compressedLogsFromFiles.takeLast(maxSize).toByteArray()

        //Add pref-report to log
        return listOf(
            ErrorAttachmentLog.attachmentWithText(
                String(preferenceBytes + preferenceMyMelravelBytes + truncatedBytes),
                log
            )
        )
    }

    /**
     * Returning false lets reports send without asking the user.
     */
    override fun shouldAwaitUserConfirmation(): Boolean {
        return false
    }
}
