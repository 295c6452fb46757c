/*
 * Checks what a launch does before any connect, under Robolectric, with the Host rule launching
 * the app and recording started activities. Without a session, the launch stores the endpoint and
 * a device id and opens sign-in. An endpoint list pointing off the service domain is passed over,
 * a session fills the game grid and menu, and an expired session goes back to sign-in.
 */
package com.lorvirio.lorvirio

import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.lorvirio.lorvirio.ui.LoginActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val host = Host()

    @Test
    fun withoutSessionTheStartFindsTheApiAndOpensSignIn() {
        host.launch()
        host.started(LoginActivity::class.java)
        val mmkv = MMKV.defaultMMKV()
        // The endpoint found is the test server's base address, stored in MMKV along with a
        // non-empty device id.
        assertEquals(host.api.baseUrl, mmkv.decodeString("current_api_endpoint"))
        assertTrue(mmkv.decodeString("device_id")!!.isNotEmpty())
    }

    @Test
    fun endpointOffTheServiceDomainIsNotTaken() {
        // Moving the endpoint host off api.service.example makes the launch fall back to the
        // built-in list, and the test server sees no request headers.
        host.endpoints = host.api.baseUrl.replace("api.service.example", "127.0.0.1")
        host.signIn()
        host.launch()
        host.waitFor("built-in endpoint") { MMKV.defaultMMKV().decodeString("api_endpoints") == "https://api.service.example" }
        assertTrue(host.api.requestHeaders.isEmpty())
    }

    @Test
    fun withSessionTheGridFillsAndTheLoadingPageHides() {
        host.signIn()
        val activity = host.launch()
        val grid = activity.findViewById<GridLayout>(R.id.list_games)
        host.waitFor("games") { grid.childCount >= 2 }
        host.waitFor("loading page hidden") { activity.findViewById<View>(R.id.main_activity_loading).visibility == View.GONE }
        // The first card is the first game in the test server's list.
        assertEquals("Counter Strike 2", grid.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        val subtitle = activity.findViewById<TextView>(R.id.scrollingSubtitleTextView)
        host.waitFor("announcement shown") {
            // Each check advances the main looper by a second so timed posts, such as the
            // announcement, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            subtitle.visibility == View.VISIBLE && subtitle.text.toString() in listOf("Welcome to Lorvirio", "Frankfurt servers are back online")
        }
        // Under Robolectric the menu may come after the first reply: refresh once it is there.
        host.waitFor("menu") { activity.HomeMenu != null }
        // Refresh has to make the orders item visible for this session.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh_btn)
        host.waitFor("orders item") { activity.HomeMenu!!.findItem(R.id.menu_orders_btn).isVisible }
    }

    @Test
    fun expiredSessionGoesBackToSignIn() {
        // commit writes the expired token synchronously, so it is in place before launch.
        host.app.getSharedPreferences("AppPrefs", 0).edit().putString("session_token", "expired").commit()
        host.launch()
        host.started(LoginActivity::class.java)
        // Sign-in also overwrites the stored token.
        assertEquals("", host.app.getSharedPreferences("AppPrefs", 0).getString("session_token", null))
    }
}
