/*
 * Looks up the user's location and stores it under "my_location" as
 * "la:<latitude>-lo:<longitude>". If no location comes back, nothing is written and any earlier
 * value stays.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.util.MainUtils

suspend fun saveUserLocationAtCreate(activity: MainActivity) {
    val location = MainUtils.GetUserLocation(activity)
    if (location != null) {
        val latitude = location.first
        val longitude = location.second
        activity.getGMMKV().encode(
            "my_location",
            "la:${latitude}-lo:${longitude}"
        )
    }
}
