/*
 * Accepts only directories, so that listFiles returns session folders and skips plain files.
 */
package com.lorvirio.lorvirio.ui

import java.io.File
import java.io.FileFilter

object SessionFolderFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isDirectory
}
