/*
 * Builds the activity's error dialog for the throwable and shows it at once.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.ktx.errorDialogBuilder

fun showErrorDialog(activity: MainActivity, throwable: Throwable) {
    activity.errorDialogBuilder(throwable).show()
}
