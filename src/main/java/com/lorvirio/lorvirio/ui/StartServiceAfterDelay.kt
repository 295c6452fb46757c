package com.lorvirio.lorvirio.ui

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay

suspend fun startServiceAfterDelay(activity: MainActivity, startServiceDelay: Ref.LongRef) {
    // The delay is read when the call starts, so later changes to the ref don't affect this wait.
    delay(startServiceDelay.element)
    activity.start_service()
}
