/*
 * Acts either as a launcher shortcut provider or as the shortcut's toggle action. Launched with
 * ACTION_CREATE_SHORTCUT, it returns a "toggle" shortcut whose intent reopens this activity with
 * ACTION_MAIN, then finishes. Launched any other way, it connects to the background service and
 * reports the shortcut as used. On the first status callback it stops a started service or starts
 * a stopped one, then finishes.
 */
package com.lorvirio.lorvirio.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.bg.BoxService
import com.lorvirio.lorvirio.bg.ServiceConnection
import com.lorvirio.lorvirio.constant.Status

class ShortcutActivity : Activity(), ServiceConnection.Callback {
    private val connection = ServiceConnection(this, this, false)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_CREATE_SHORTCUT) {
            setResult(
                RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(
                    this, ShortcutInfoCompat.Builder(
                        this, "toggle"
                    ).setIntent(
                        Intent(
                            this, ShortcutActivity::class.java
                        ).setAction(Intent.ACTION_MAIN)
                    ).setIcon(
                        IconCompat.createWithResource(
                            this, R.mipmap.ic_launcher
                        )
                    ).setShortLabel(getString(R.string.quick_toggle)).build()
                )
            )
            finish()
        } else {
            connection.connect()
            // reportShortcutUsed exists only from API 25, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ContextCompat.getSystemService(this, ShortcutManager::class.java)?.reportShortcutUsed("toggle")
            }
        }
    }

    /**
     * States other than Started and Stopped start no action, but finish still runs, so a
     * transitional state ends the toggle without changing anything.
     */
    override fun onServiceStatusChanged(status: Status) {
        when (status) {
            Status.Started -> {
                BoxService.stop()
            }

            Status.Stopped -> {
                BoxService.start()
            }

            else -> {}
        }
        finish()
    }

    override fun onDestroy() {
        // Disconnected before super.onDestroy, matching the connect call made in onCreate's toggle
        // branch.
        connection.disconnect()
        super.onDestroy()
    }
}
