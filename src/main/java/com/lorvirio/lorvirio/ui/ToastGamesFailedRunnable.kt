/*
 * Shows a fixed toast telling the user that loading the games failed.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.util.Utils

class ToastGamesFailedRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        Utils.toast(activity,"Failed to getting games, restart the app")
    }
}
