/*
 * Alert kinds passed to onServiceAlert. BoxService raises the last four when a start fails.
 */
package com.lorvirio.lorvirio.constant

enum class Alert {
    RequestVPNPermission,
    RequestNotificationPermission,
    EmptyConfiguration,
    StartCommandServer,
    CreateService,
    StartService,
}
