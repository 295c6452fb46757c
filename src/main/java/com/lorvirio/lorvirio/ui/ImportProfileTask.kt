package com.lorvirio.lorvirio.ui

import com.lorvirio.libbox.ProfileContent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportProfileTask(private val activity: MainActivity, private val content: ProfileContent) {
    // Imports on the IO dispatcher; failures are handed back on the main thread.
    suspend fun run() = withContext(Dispatchers.IO) {
        // runCatching also swallows CancellationException, so a cancelled import is reported as a
        // failure rather than propagated.
        kotlin.runCatching {
            activity.importProfile(content)
        }.onFailure {
            // Switches to Main because reportImportFailure is handed the error on the main thread.
            withContext(Dispatchers.Main) {
                activity.reportImportFailure(it)
            }
        }
    }
}
