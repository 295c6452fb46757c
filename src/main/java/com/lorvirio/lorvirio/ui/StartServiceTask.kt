/*
 * Starts the given intent as a foreground service using the application-wide context rather than
 * an activity's context.
 */
package com.lorvirio.lorvirio.ui

import android.content.Intent

import androidx.core.content.ContextCompat

import com.lorvirio.lorvirio.Application

class StartServiceTask(private val intent: Intent) {
    fun run() {
        ContextCompat.startForegroundService(Application.application, intent)
    }
}
