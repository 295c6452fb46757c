/*
 * Looks for crash output from earlier sessions and reports it. It scans every subdirectory of the
 * app's external "logs" folder and reads that folder's stderr.log. Any log that mentions a panic,
 * in any letter case, goes to MainUtils.crashLogReport. The class keeps no state, so each run
 * rescans the folders from scratch.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.Application
import com.lorvirio.lorvirio.util.MainUtils

import java.io.File
import java.io.FileNotFoundException

class FlushAndReportCoreCrashRunnable : Runnable {
    override fun run() {
        val workingDirFile =  Application.application.getExternalFilesDir(null)
        val logsDir = File(workingDirFile, "logs")
        if (logsDir.exists()) {
            // listFiles returns null when the directory cannot be read, so the safe call skips the
            // loop in that case.
            val sessionFolders = logsDir.listFiles(SessionFolderFilter)
            sessionFolders?.forEach { sessionFolder ->
                try {
                    // The folder name serves as the session id for the report.
                    val sessionId = sessionFolder.name
                    val stderrFile = File(sessionFolder, "stderr.log")
                    if (stderrFile.exists()) {
                        val content = stderrFile.readText()
                        // Only sessions whose stderr contains a panic are reported
                        if (content.contains("panic", ignoreCase = true))
                            // The id is put in dashes as a header, so for session "s1" the report
                            // body starts with "-s1-" followed by a newline and the full log.
                            MainUtils.crashLogReport(sessionId, "-$sessionId-\n$content", true)
                    }
                } catch (e: FileNotFoundException) {
                    // A failure on one folder is printed, and the loop goes on to the remaining
                    // folders.
                    println("File not found: ${sessionFolder.name}/stderr.log")
                } catch (e: Exception) {
                    println("Error reading file ${sessionFolder.name}/stderr.log: ${e.message}")
                }
            }
        }

    }
}
