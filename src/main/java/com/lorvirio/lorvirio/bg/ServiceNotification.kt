/*
 * Manages the running service's foreground notification. show creates a low-importance channel on
 * Android 8.0 and later and builds an ongoing notification titled with current_game_title, falling
 * back to the app name. It then puts the service in the foreground with that notification. close
 * takes the service out of the foreground and removes the notification. checkPermission reports
 * whether notifications may be posted.
 */
package com.lorvirio.lorvirio.bg

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.lorvirio.lorvirio.Application
import com.lorvirio.lorvirio.R
import com.tencent.mmkv.MMKV

/** The running service's foreground notification, titled with the connected game. */
class ServiceNotification(private val service: Service) {
    companion object {
        /**
         * startForeground rejects an id of 0, so the id is 1.
         */
        private const val notificationId = 1
        private const val notificationChannel = "service"

        fun checkPermission(): Boolean {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
            // versions count as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return true
            }
            return ContextCompat.checkSelfPermission(
                Application.application, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun show() {
        // Notification channels exist from Android 8.0. Creating the same channel id again updates
        // it rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(
                    notificationChannel,
                    service.getString(R.string.service_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notification = NotificationCompat.Builder(service, notificationChannel)
            .setSmallIcon(R.drawable.ic_stat_play)
            .setContentTitle(MMKV.defaultMMKV().decodeString("current_game_title", service.getString(R.string.app_name)))
            .setContentText(service.getString(R.string.service_connected))
            .setOngoing(true)
            .build()
        // startForeground needs the channel from above to exist on Android 8.0 and later.
        service.startForeground(notificationId, notification)
    }

    fun close() {
        // STOP_FOREGROUND_REMOVE also removes the notification from the shade.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }
}
