/*
 * A runnable that tells the activity to remove its game list.
 */
package com.lorvirio.lorvirio.ui

class RemoveGamesRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.removeGames_GameList()
    }
}
