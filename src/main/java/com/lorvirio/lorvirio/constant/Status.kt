/*
 * Service states: BoxService goes Stopped, Starting, Started, Stopping, and a failed start returns
 * straight to Stopped.
 */
package com.lorvirio.lorvirio.constant

enum class Status {
    Stopped,
    Starting,
    Started,
    Stopping,
}
