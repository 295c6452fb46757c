/*
 * Asks the activity to fetch the user's location before the VPN comes up.
 */
package com.lorvirio.lorvirio.ui

fun fetchUserLocationBeforeVpnAtCreate(activity: MainActivity) {
    activity.fetchUserLocationBeforeVPN()
}
