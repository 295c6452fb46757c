/*
 * Connects to the running core for status messages. connect drops any earlier client, builds one
 * for the chosen command and retries its connection on the IO dispatcher while the service may
 * still be starting. A successful connection is kept for disconnect. ClientHandler receives the
 * core's callbacks and relaunches the ones it uses on the caller's scope, so Handler methods run
 * on that scope's dispatcher, while log, group and clash-mode callbacks are dropped.
 */
package com.lorvirio.lorvirio.utils

import com.lorvirio.libbox.CommandClientHandler
import com.lorvirio.libbox.CommandClientOptions
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.OutboundGroupIterator
import com.lorvirio.libbox.StatusMessage
import com.lorvirio.libbox.StringIterator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.lorvirio.libbox.CommandClient as LibboxCommandClient

/**
 * The app's side of a core command client: connect() keeps trying while the service starts, and
 * the handler is called on the given scope.
 */
class CommandClient(
    private val scope: CoroutineScope,
    private val connectionType: ConnectionType,
    private val handler: Handler,
) {
    enum class ConnectionType {
        /**
         * Each type maps to one Libbox command in connect; the exhaustive when makes a new type
         * need its own branch.
         */
        Status
    }

    interface Handler {
        fun onConnected() {}
        fun onDisconnected() {}
        fun updateStatus(status: StatusMessage) {}
    }

    private var commandClient: LibboxCommandClient? = null

    fun connect() {
        // Only one client is held: any connected one is disconnected before a new one is made.
        disconnect()
        val options = CommandClientOptions()
        options.command = when (connectionType) {
            ConnectionType.Status -> Libbox.CommandStatus
        }
        options.statusInterval = 1000
        val client = Libbox.newCommandClient(ClientHandler(), options)
        scope.launch(Dispatchers.IO) {
            // Ten attempts with delays of 100, 200, up to 1000 ms, about 5.5 s in all. After the
            // last failure it gives up without reporting.
            for (attempt in 1..10) {
                delay(100L * attempt)
                try {
                    client.connect()
                } catch (e: Exception) {
                    continue
                }
                // The client is stored only once connect has succeeded.
                commandClient = client
                return@launch
            }
        }
    }

    fun disconnect() {
        commandClient?.disconnect()
        commandClient = null
    }

    private inner class ClientHandler : CommandClientHandler {
        override fun connected() {
            // Core callbacks arrive on a library thread; launching moves each onto the scope given
            // to the constructor.
            scope.launch { handler.onConnected() }
        }

        override fun disconnected(message: String?) {
            scope.launch { handler.onDisconnected() }
        }

        override fun writeStatus(message: StatusMessage) {
            scope.launch { handler.updateStatus(message) }
        }

        override fun clearLog() {}
        override fun initializeClashMode(modeList: StringIterator?, currentMode: String?) {}
        override fun updateClashMode(newMode: String?) {}
        override fun writeGroups(groups: OutboundGroupIterator?) {}
        override fun writeLog(message: String?) {}
    }
}
