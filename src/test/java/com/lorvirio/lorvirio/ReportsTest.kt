/*
 * Checks what the app sends to the ApiServer: crash and core-panic reports, the IP ping list and
 * the my-lo location header. It also checks how requests move between endpoints and how they
 * handle error replies. Tests first prepare files, permissions or preferences, then either launch
 * MainActivity or call MainUtils directly. Finally they poll the reports the server recorded
 * through host.waitFor.
 */
package com.lorvirio.lorvirio

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.util.Base64
import android.widget.GridLayout
import com.lorvirio.lorvirio.util.MainUtils
import com.tencent.mmkv.MMKV
import java.io.File
import org.json.JSONObject
import okhttp3.Headers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @get:Rule
    val host = Host()

    /**
     * Report messages arrive Base64-encoded in the msg field.
     */
    private fun decoded(report: JSONObject) = String(Base64.decode(report.getString("msg"), Base64.DEFAULT))

    @Test
    fun corePanicLogIsReportedAtStart() {
        // Directory s42 holds a stderr log with a panic line and s43 is empty. Only s42 is
        // expected to yield a report, with the directory name sent as its token.
        val session = File(host.app.getExternalFilesDir(null), "logs/s42").apply { mkdirs() }
        File(session, "stderr.log").writeText("panic: runtime error")
        File(host.app.getExternalFilesDir(null), "logs/s43").mkdirs()
        host.launch()
        host.waitFor("panic report") { host.api.crashReports.any { it.getString("token") == "s42" } }
        // The decoded message begins with the session name between dashes and a newline, followed
        // by the log text.
        assertEquals("-s42-\npanic: runtime error", decoded(host.api.crashReports.single { it.getString("token") == "s42" }))
    }

    @Test
    fun crashReportSendsTheStackTraceAndKeepsItsLog() {
        MainUtils.handelCrashReport(host.app, IllegalStateException("boom"))
        host.waitFor("crash report") { host.api.crashReports.isNotEmpty() }
        assertTrue(decoded(host.api.crashReports[0]).startsWith("java.lang.IllegalStateException: boom"))
        // The same crash is also kept in crash_report.txt under MainUtils.getBasePath, prefixed
        // with Exception:.
        assertTrue(File(MainUtils.getBasePath(host.app), "crash_report.txt").readText().contains("Exception: java.lang.IllegalStateException: boom"))
    }

    @Test
    fun ipPingListIsMeasuredAndReported() {
        host.launch()
        host.waitFor("ping report") { host.api.pingReports.isNotEmpty() }
        val ip = host.api.pingReports[0].getJSONArray("ips").getJSONObject(0)
        assertEquals("127.0.0.1", ip.getString("ip"))
        // The ping value is measured at run time, so only a positive value is asserted.
        assertTrue(ip.getInt("ping") > 0)
    }

    @Test
    fun deviceLocationTravelsInTheMyLoHeader() {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric's location manager hands out this simulated fix. The header expected below
        // has the form la:<latitude>-lo:<longitude>.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.7; longitude = 51.4 }
        shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        host.signIn()
        val activity = host.launch()
        host.waitFor("games") { activity.findViewById<GridLayout>(R.id.list_games).childCount >= 2 }
        // Refresh is clicked only after the location is stored, so the next games request can
        // carry the header.
        host.waitFor("location stored") { MMKV.defaultMMKV().decodeString("my_location", "") != "" }
        shadowOf(activity).clickMenuItem(R.id.menu_refresh_btn)
        host.waitFor("my-lo header") { host.api.requestHeaders["/get-list-games"]?.get("my-lo") == "la:35.7-lo:51.4" }
    }

    @Test
    fun requestsWalkToTheNextEndpointWhenOneIsDown() {
        // The first endpoint, on port 1, is expected to fail. The request must then move on to the
        // ApiServer's URL, which is remembered as current_api_endpoint.
        host.endpoints = "http://api.service.example:1," + host.api.baseUrl
        host.signIn()
        val reply = JSONObject(MainUtils.getRequestAuth(host.app, Urls.baseApiUrl(Urls.getUserInfo)))
        assertEquals("player@lorvirio.test", reply.getString("email"))
        assertEquals(host.api.baseUrl, MMKV.defaultMMKV().decodeString("current_api_endpoint"))
    }

    @Test
    fun errorStatusRepliesGiveNoResult() {
        val token = host.signIn()
        // Both the GET and the POST helper return null for an error status.
        assertNull(MainUtils.getRequestAuth(host.app, Urls.baseApiUrl("/no-such-path")))
        assertNull(MainUtils.postRequestBase(Urls.baseApiUrl("/no-such-path"), "{}", Headers.headersOf("token", token)))
    }

    @Test
    fun tokenTheServerDidNotIssueIsRefused() {
        host.app.getSharedPreferences("AppPrefs", 0).edit().putString("session_token", "forged").commit()
        val reply = JSONObject(MainUtils.getRequestAuth(host.app, Urls.baseApiUrl(Urls.getUserInfo)))
        // The ApiServer answers a token it did not issue with code -3 in the reply body.
        assertEquals(-3, reply.getInt("code"))
    }
}
