/*
 * Suspends for the given number of milliseconds without blocking the thread, then starts the
 * service.
 */
package com.lorvirio.lorvirio.ui

import kotlinx.coroutines.delay

suspend fun startServiceAfterDelay(activity: MainActivity, startServiceDelay: Long) {
    delay(startServiceDelay)
    activity.start_service()
}
