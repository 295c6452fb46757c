/*
 * A runnable that hides the activity's main loading page when it runs.
 */
package com.lorvirio.lorvirio.ui

class HideMainLoadingRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.hideMainLoadingPage()
    }
}
