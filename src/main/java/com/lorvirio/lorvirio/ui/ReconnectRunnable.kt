/*
 * Reconnects, then reloads the games only when the login check passes, after a 100 ms pause.
 */
package com.lorvirio.lorvirio.ui

class ReconnectRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.reconnect()
        if (activity.checkLogin()) {
            Thread.sleep(100)
            activity.getGames(false, false)
        }
    }
}
