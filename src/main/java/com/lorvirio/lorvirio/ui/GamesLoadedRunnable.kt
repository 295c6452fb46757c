/*
 * Refreshes the game list, then posts the hiding of the loading page to the UI thread.
 */
package com.lorvirio.lorvirio.ui

class GamesLoadedRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.updateGamesUI_GameList()
        activity.runOnUiThread(HideMainLoadingRunnable(activity))
    }
}
