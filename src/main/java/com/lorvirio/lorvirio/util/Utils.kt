package com.lorvirio.lorvirio.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.lorvirio.lorvirio.AppConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.util.UUID

object Utils {
    fun toast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun toast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A random id made once and kept in the app's preferences, so it stays the same for the
     * installation.
     */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // An empty string means no id has been made yet.
        var deviceId = prefs.getString(AppConfig.DEVICE_ID, "") ?: ""
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            prefs.edit().putString(AppConfig.DEVICE_ID, deviceId).apply()
        }
        return deviceId
    }

    /**
     * The endpoints of a TXT record, separated by commas, spaces or semicolons.
     */
    fun splitString(text: String): List<String> {
        // Repeated separators leave empty pieces, which are dropped. "a, b;;c" gives a, b and c.
        return text.split(',', ';', ' ').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * The endpoint after current in the list: the first one when current is not in it, and null
     * after the last.
     */
    fun getApiEndPoint(endpoints: String, current: String): String? {
        val list = splitString(endpoints)
        // indexOf gives -1 for an unknown current, so +1 picks index 0. Past the end, and for an
        // empty list, getOrNull returns null.
        return list.getOrNull(list.indexOf(current) + 1)
    }

    fun encode(text: String): String {
        return MainUtils.strToBase64(text)
    }

    fun basePath(context: Context): String {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files dir is used.
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }

    fun userPicsPath(context: Context) = basePath(context) + "/" + AppConfig.DIR_PICS

    fun userCacheFilesPath(context: Context) = basePath(context) + "/" + AppConfig.DIR_CACHE_FILES

    fun userLogsPath(context: Context) = basePath(context) + "/" + AppConfig.DIR_LOGS

    fun userLibsPath(context: Context) = basePath(context) + "/" + AppConfig.DIR_LIBS

    fun userSettingPath(context: Context) = basePath(context) + "/" + AppConfig.DIR_SETTINGS

    fun userNativeLibPath(context: Context) = userLibsPath(context) + "/native"

    /**
     * Milliseconds to reach a ping URL (one HTTP request) or an IP, and 0 when it can't be
     * reached.
     */
    fun getPing(target: String): Int {
        // The measured time includes the DNS lookup and the connection setup.
        val start = System.nanoTime()
        try {
            if (target.contains("://")) {
                val connection = URL(target).openConnection() as HttpURLConnection
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                try {
                    // Any HTTP status counts as reached, error codes included.
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            } else if (!InetAddress.getByName(target).isReachable(3000)) {
                return 0
            }
        } catch (e: Exception) {
            return 0
        }
        // The result is at least 1, so a sub-millisecond reply is not read as 0, which means
        // unreachable.
        return maxOf(1, ((System.nanoTime() - start) / 1_000_000).toInt())
    }

    /**
     * Whether a network interface has a global IPv6 address.
     */
    fun IsIPv6Reachable(): Boolean {
        return try {
            NetworkInterface.getNetworkInterfaces().toList().any { networkInterface ->
                networkInterface.isUp && networkInterface.inetAddresses.toList().any {
                    // Loopback, link-local fe80:: and site-local fec0:: addresses do not count.
                    it is Inet6Address && !it.isLoopbackAddress && !it.isLinkLocalAddress && !it.isSiteLocalAddress
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    fun clearFolder(path: String) {
        // The folder itself stays. A missing folder gives null and nothing happens.
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }
}
