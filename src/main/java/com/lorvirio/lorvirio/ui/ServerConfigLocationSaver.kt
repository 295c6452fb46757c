/*
 * Does the same as the on-create saver, writing the same "my_location" key in the same
 * "la:..-lo:.." format. Whichever saver runs last wins, and a null location leaves the stored
 * value unchanged.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.util.MainUtils

suspend fun saveUserLocationAtServerConfig(activity: MainActivity) {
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
