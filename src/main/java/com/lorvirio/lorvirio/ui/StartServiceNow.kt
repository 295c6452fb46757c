/*
 * Starts the activity's service right away, with no delay.
 */
package com.lorvirio.lorvirio.ui

fun startServiceNow(activity: MainActivity) {
    activity.start_service()
}
