/*
 * Runnable that defers an activity's server-config request, holding the game id, server id and
 * ipKey until it runs.
 */
package com.lorvirio.lorvirio.ui

class ServerConfigRunnable(
    private val activity: MainActivity,
    private val gameId: String,
    private val serverId: String,
    private val ipKey: String
) : Runnable {

    override fun run() {
        activity.getServerConfig(gameId, serverId, ipKey)
    }
}
