/*
 * Shows the main loading page with the localized "getting games" message.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.R

class ShowGettingGamesRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        val message = activity.getString(R.string.getting_games)
        activity.showMainLoadingPage(message)
    }
}
