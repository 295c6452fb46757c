/*
 * Shows the main loading page with the localized "please wait" message.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.R

class ShowPleaseWaitRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        val message = activity.getString(R.string.please_wait)
        activity.showMainLoadingPage(message)
    }
}
