/*
 * Drives the signed-in main page and the service end to end under Robolectric. signedInMain waits
 * until the game grid has two cards and the start-up stop has passed, then choose fakes a pick in
 * the server list. Tests then wait, through the Host rule, on the status of VPNService or
 * ProxyService, on toasts, on started activities and on screen text. Other tests bind a
 * ServiceConnection directly to follow statuses and alerts, or build Ads, SettingActivity and
 * ShortcutActivity with Robolectric.
 */
package com.lorvirio.lorvirio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorvirio.lorvirio.bg.BoxService
import com.lorvirio.lorvirio.bg.ProxyService
import com.lorvirio.lorvirio.bg.ServiceConnection
import com.lorvirio.lorvirio.bg.VPNService
import com.lorvirio.lorvirio.constant.Alert
import com.lorvirio.lorvirio.constant.Status
import com.lorvirio.lorvirio.ui.Ads
import com.lorvirio.lorvirio.ui.ListServersActivity
import com.lorvirio.lorvirio.ui.LoginActivity
import com.lorvirio.lorvirio.ui.MainActivity
import com.lorvirio.lorvirio.ui.SettingActivity
import com.lorvirio.lorvirio.ui.ShortcutActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @get:Rule
    val host = Host()

    /**
     * A tun inbound: Settings.rebuildServiceMode maps such a config to vpn mode, so VPNService
     * runs it.
     */
    private val tunConfig = """{"inbounds":[{"type":"tun"}],"outbounds":[{"type":"direct"}]}"""

    private fun signedInMain(): MainActivity {
        // The user allowed location before, so the start asks for nothing.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.signIn()
        val activity = host.launch()
        val grid = activity.findViewById<GridLayout>(R.id.list_games)
        host.waitFor("games") { grid.childCount >= 2 }
        // The start stops the service once more a second after onCreate; a user chooses later.
        Thread.sleep(1200)
        // Lets the delayed stop run now, so a test's own choice is not undone by it.
        host.idle()
        return activity
    }

    /** A game card opens the server list, whose choice comes back as ListServersActivity gives it. */
    private fun choose(activity: MainActivity, serverId: String, title: String = "Frankfurt - Europe") {
        activity.findViewById<GridLayout>(R.id.list_games).getChildAt(0).performClick()
        val request = host.started(ListServersActivity::class.java)
        // The server list's own choices are skipped, so the test writes the title and icon it
        // would leave behind.
        MMKV.defaultMMKV().encode("current_server_title", title)
        MMKV.defaultMMKV().encode("current_game_icon_url", "uploads/cs2.png")
        shadowOf(activity).receiveResult(
            request, MainActivity.RESULT_SERVER_SELECTED,
            Intent().putExtra("game_id", "1").putExtra("server_id", serverId)
        )
    }

    /**
     * Polls the latest Robolectric toast until its text matches.
     */
    private fun toastShows(text: String) = host.waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun connectShowsTheControlsAndTheActionButtonDisconnects() {
        val activity = signedInMain()
        choose(activity, "11")
        host.waitFor("VPN started") { host.status(VPNService::class.java) == Status.Started }
        val name = activity.findViewById<TextView>(R.id.selected_server_name)
        host.waitFor("connected controls") { name.text.toString() == "Frankfurt - Europe" }
        host.waitFor("public IP") { activity.findViewById<TextView>(R.id.my_ip).text.toString() == "127.0.0.1" }
        host.waitFor("status reached the main page") { activity.getServiceStatus().value == Status.Started }

        activity.findViewById<FloatingActionButton>(R.id.service_action_btn).performClick()
        host.waitFor("VPN stopped") { host.status(VPNService::class.java) == Status.Stopped }
        assertEquals("Not Connected", name.text.toString())
    }

    @Test
    fun premiumAndNoticeAnswersStopWithTheirMessages() {
        val activity = signedInMain()
        choose(activity, "21")
        toastShows("Upgrade your account to premium")
        choose(activity, "22")
        toastShows("Paris is under maintenance")
        host.started("notice page") { it.action == Intent.ACTION_VIEW && it.dataString == host.api.baseUrl + "/pages/status" }
        assertEquals(Status.Stopped, host.status(VPNService::class.java))

        host.api.markPaid("player@lorvirio.test")
        choose(activity, "21")
        host.waitFor("premium server started") { host.status(VPNService::class.java) == Status.Started }
    }

    @Test
    fun adServerShowsTheAdAndStartsAfterItsDelay() {
        val activity = signedInMain()
        choose(activity, "12", "Amsterdam - Europe")
        val request = host.started(Ads::class.java)
        host.waitFor("proxy service started") { host.status(ProxyService::class.java) == Status.Started }

        val ads = Robolectric.buildActivity(Ads::class.java, request).setup().get()
        val menu = MenuBuilder(ads)
        ads.onCreateOptionsMenu(menu)
        // The close button first shows a countdown between 1 and 3, and pressing it then does not
        // finish the activity.
        assertTrue(menu.findItem(R.id.ad_close_btn).title.toString().toInt() in 1..3)
        ads.onOptionsItemSelected(menu.findItem(R.id.ad_close_btn))
        assertTrue(!ads.isFinishing)
        // Four seconds clears any countdown up to 3, after which the button reads X and closes
        // back to the main page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        menu.clear()
        ads.onCreateOptionsMenu(menu)
        assertEquals("X", menu.findItem(R.id.ad_close_btn).title.toString())
        ads.onOptionsItemSelected(menu.findItem(R.id.ad_close_btn))
        assertTrue(ads.isFinishing)
        host.started(MainActivity::class.java)
    }

    @Test
    fun adWithoutItsPageGoesStraightBackToTheMainPage() {
        val ads = Robolectric.buildActivity(Ads::class.java).setup().get()
        assertTrue(ads.isFinishing)
        host.started(MainActivity::class.java)
    }

    @Test
    fun serviceRunsTheStoredConfigAndAlertsOnEmptyOrBrokenOnes() {
        val statuses = mutableListOf<Status>()
        val alerts = mutableListOf<Alert>()
        val connection = ServiceConnection(host.app, object : ServiceConnection.Callback {
            override fun onServiceStatusChanged(status: Status) { statuses.add(status) }
            override fun onServiceAlert(type: Alert, message: String?) { alerts.add(type) }
        })
        // Binding first auto-creates the service, so the registered callback sees every status
        // from the first start on.
        connection.connect()
        MMKV.defaultMMKV().encode("current_config", "")
        BoxService.start()
        // Exactly one alert so far, EmptyConfiguration, and the status is back at Stopped.
        host.waitFor("empty configuration alert") { alerts == listOf(Alert.EmptyConfiguration) && statuses.last() == Status.Stopped }
        // Not blank, so this passes the empty check and fails when the core is created, giving
        // CreateService.
        MMKV.defaultMMKV().encode("current_config", "not json")
        BoxService.start()
        host.waitFor("create service alert") { alerts.last() == Alert.CreateService && statuses.last() == Status.Stopped }

        MMKV.defaultMMKV().encode("current_config", tunConfig)
        BoxService.start()
        host.waitFor("started") { statuses.last() == Status.Started }
        BoxService.stop()
        host.waitFor("stopped") { statuses.last() == Status.Stopped }
        // A full run passes through Starting and Stopping, not only the end states.
        assertTrue(statuses.containsAll(listOf(Status.Starting, Status.Stopping)))
    }

    @Test
    fun settingsShowAccountAndCoreStatusAndLogOut() {
        host.signIn()
        MMKV.defaultMMKV().encode("current_config", tunConfig)
        BoxService.start()
        host.waitFor("started") { host.status(VPNService::class.java) == Status.Started }

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        host.waitFor("account") { settings.findViewById<TextView>(R.id.menu_current_email).text.toString() == "player@lorvirio.test" }
        assertEquals("Free", settings.findViewById<TextView>(R.id.menu_current_subscription).text.toString())
        // The core status fills in asynchronously, so the memory text is polled until it ends in
        // B.
        host.waitFor("core status") { settings.findViewById<TextView>(R.id.memoryText).text.endsWith("B") }
        assertTrue(settings.findViewById<TextView>(R.id.goroutinesText).text.toString().toInt() > 0)

        settings.findViewById<Button>(R.id.logout_btn).performClick()
        host.started(LoginActivity::class.java)
        assertEquals("", host.app.getSharedPreferences("AppPrefs", 0).getString("session_token", null))
    }

    @Test
    fun shortcutIsCreatedAndTogglesTheService() {
        val create = Robolectric.buildActivity(ShortcutActivity::class.java, Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get()
        // ACTION_CREATE_SHORTCUT returns RESULT_OK and finishes without touching the service.
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        assertTrue(create.isFinishing)

        MMKV.defaultMMKV().encode("current_config", tunConfig)
        // Each ACTION_MAIN launch toggles the service: the first starts it and the second stops
        // it.
        Robolectric.buildActivity(ShortcutActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        host.waitFor("toggled on") { host.status(VPNService::class.java) == Status.Started }
        Robolectric.buildActivity(ShortcutActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        host.waitFor("toggled off") { host.status(VPNService::class.java) == Status.Stopped }
    }
}
