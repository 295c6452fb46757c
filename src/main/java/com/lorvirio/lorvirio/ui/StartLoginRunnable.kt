/*
 * Opens the login screen with an explicit intent that targets LoginActivity.
 */
package com.lorvirio.lorvirio.ui

import android.content.Intent

class StartLoginRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.startActivity(Intent().setClass(activity, LoginActivity::class.java))
    }
}
