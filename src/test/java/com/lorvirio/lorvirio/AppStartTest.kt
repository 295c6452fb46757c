package com.lorvirio.lorvirio

import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.lorvirio.lorvirio.ui.LoginActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val host = Host()

    @Test
    fun withoutSessionTheStartFindsTheApiAndOpensSignIn() {
        host.launch()
        host.started(LoginActivity::class.java)
        val mmkv = MMKV.defaultMMKV()
        assertEquals(host.api.baseUrl, mmkv.decodeString("current_api_endpoint"))
        assertTrue(mmkv.decodeString("device_id")!!.isNotEmpty())
    }

    @Test
    fun withSessionTheGridFillsAndTheLoadingPageHides() {
        host.signIn()
        val activity = host.launch()
        val grid = activity.findViewById<GridLayout>(R.id.list_games)
        host.waitFor("games") { grid.childCount >= 2 }
        host.waitFor("loading page hidden") { activity.findViewById<View>(R.id.main_activity_loading).visibility == View.GONE }
        assertEquals("Counter Strike 2", grid.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
    }
}
