/*
 * Builds error dialogs with the platform alert title and an OK button that only dismisses, from a
 * string resource or an exception. The caller still calls show().
 */
package com.lorvirio.lorvirio.ktx

import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun Context.errorDialogBuilder(@StringRes messageId: Int): MaterialAlertDialogBuilder {
    return MaterialAlertDialogBuilder(this)
        .setTitle(android.R.string.dialog_alert_title)
        .setMessage(messageId)
        .setPositiveButton(android.R.string.ok, null)
}

fun Context.errorDialogBuilder(exception: Throwable): MaterialAlertDialogBuilder {
    return MaterialAlertDialogBuilder(this)
        .setTitle(android.R.string.dialog_alert_title)
        .setMessage(exception.localizedMessage ?: exception.toString())
        .setPositiveButton(android.R.string.ok, null)
}
