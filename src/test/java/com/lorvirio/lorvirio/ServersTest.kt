/*
 * Exercises the server list, the proxy IP list and the store and support web pages. serverList
 * signs in, opens ListServersActivity for game 1 and waits until its two categories are built, and
 * server picks one row inside a category. From there tests click rows and check the result code
 * and extras the activity returns. Others chain the ListProxyServers result back through
 * receiveResult, or call WebViewClient callbacks by hand. SlowImageHost holds port 443 on loopback
 * for eight seconds to show that the list does not wait for its icons.
 */
package com.lorvirio.lorvirio

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvirio.lorvirio.ui.ListProxyServers
import com.lorvirio.lorvirio.ui.ListServersActivity
import com.lorvirio.lorvirio.ui.SupportActivity
import com.lorvirio.lorvirio.ui.WebPage
import com.lorvirio.lorvirio.util.MainUtils
import com.tencent.mmkv.MMKV
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServersTest {
    @get:Rule
    val host = Host()

    /**
     * Signs in before building the activity so its requests carry a session token, and returns
     * only once both category groups are shown.
     */
    private fun serverList(): ListServersActivity {
        host.signIn()
        val activity = Robolectric.buildActivity(
            ListServersActivity::class.java, Intent(host.app, ListServersActivity::class.java).putExtra("game_id", "1")
        ).setup().get()
        val groups = activity.findViewById<LinearLayout>(R.id.container_game_server_category)
        host.waitFor("server categories") { groups.childCount == 2 }
        return activity
    }

    /**
     * group picks the category and index picks the row within that category's list.
     */
    private fun server(activity: ListServersActivity, group: Int, index: Int): View =
        activity.findViewById<LinearLayout>(R.id.container_game_server_category).getChildAt(group)
            .findViewById<LinearLayout>(R.id.list_game_server).getChildAt(index)

    @Test
    fun serverListShowsPingsAndReturnsTheChosenServer() {
        val activity = serverList()
        val frankfurt = server(activity, 0, 0)
        val ping = frankfurt.findViewById<TextView>(R.id.game_server_item_ping)
        // Pings are measured, so for the first server only the form digits-plus-ms is checked.
        host.waitFor("ping figure") { ping.text.matches(Regex("\\d+ ms")) }
        val ranged = server(activity, 1, 0).findViewById<TextView>(R.id.game_server_item_ping)
        // The row in the second category is expected to show a ping from 20 to 30 ms. Until a
        // number appears, toIntOrNull gives null, which counts as outside the range.
        host.waitFor("ping in its range") { ranged.text.toString().removeSuffix(" ms").toIntOrNull() in 20..30 }
        assertEquals("Paid plans only", activity.findViewById<LinearLayout>(R.id.container_game_server_category)
            .getChildAt(1).findViewById<TextView>(R.id.server_group_subtitle_text).text.toString())

        // Selecting returns RESULT_SERVER_SELECTED with the server id as an extra and stores the
        // row's title in MMKV.
        frankfurt.findViewById<Button>(R.id.select_server_btn).performClick()
        assertEquals(ListServersActivity.RESULT_SERVER_SELECTED, shadowOf(activity).resultCode)
        assertEquals("11", shadowOf(activity).resultIntent.getStringExtra("server_id"))
        assertEquals("Frankfurt - Europe", MMKV.defaultMMKV().decodeString("current_server_title"))
    }

    @Test
    fun serverListShowsWhileItsIconsAreStillLoading() {
        // The slow host is listening before the list loads, so any icon fetch to it hangs.
        SlowImageHost().use { imageHost ->
            serverList()
            // holding is still true only if the list appeared within the eight seconds before the
            // host closes itself.
            assertTrue("the list waited for its icons", imageHost.holding)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun iconThatIsNoImageLoadsAsABlankOne() {
        // Native graphics decode for real: a page is no image.
        assertEquals(1, MainUtils.mLoad(host.app, host.api.baseUrl + "/pages/not-an-image").width)
    }

    /** The image host on loopback (the tests' hosts file maps it there), answering no connection for 8 seconds. */
    private class SlowImageHost : Closeable {
        /**
         * Listens on loopback port 443 so HTTPS icon requests land here; a backlog of 50 lets many
         * connections queue.
         */
        private val server = ServerSocket(443, 50, InetAddress.getLoopbackAddress())
        private val held = CopyOnWriteArrayList<Socket>()
        val holding get() = !server.isClosed

        init {
            // Accepted sockets are kept open and never answered. Once the server closes, accept
            // throws, the loop ends, and runCatching swallows the exception.
            thread { runCatching { while (true) held.add(server.accept()) } }
            // After 8 seconds the host closes itself, which ends the accept loop and releases the
            // held sockets.
            thread { Thread.sleep(8000); close() }
        }

        override fun close() {
            // Closing the server first stops new accepts, then each held socket is closed. close
            // can run twice, once from the timer and once from use.
            server.close()
            held.forEach { it.close() }
        }
    }

    @Test
    fun chosenProxyIpComesBackWithTheServer() {
        val activity = serverList()
        // The IP button of the first server starts ListProxyServers by intent, which host.started
        // returns.
        server(activity, 0, 0).findViewById<ImageView>(R.id.select_ip_server_btn).performClick()
        val request = host.started(ListProxyServers::class.java)

        // The captured intent is replayed to build the proxy list, since Robolectric does not
        // launch started activities itself.
        val proxies = Robolectric.buildActivity(ListProxyServers::class.java, request).setup().get()
        val rows = proxies.findViewById<LinearLayout>(R.id.proxy_server_list_container)
        host.waitFor("proxy IPs") { rows.childCount == 2 }
        // The offer section is visible once the list has loaded.
        assertEquals(View.VISIBLE, proxies.findViewById<View>(R.id.ip_offer_section).visibility)
        rows.getChildAt(1).findViewById<Button>(R.id.select_proxy_ip_server_item_btn).performClick()
        assertEquals(ListProxyServers.RESULT_SERVER_IP_SELECTED, shadowOf(proxies).resultCode)

        // Delivers the proxy list's result to the server list as an activity result. The server
        // list then passes the chosen ip_key on in its own result.
        shadowOf(activity).receiveResult(request, shadowOf(proxies).resultCode, shadowOf(proxies).resultIntent)
        assertEquals(ListServersActivity.RESULT_SERVER_SELECTED, shadowOf(activity).resultCode)
        assertEquals("fra-2", shadowOf(activity).resultIntent.getStringExtra("ip_key"))
    }

    @Test
    fun proxyIpsThatFailToLoadShowAMessage() {
        host.signIn()
        // server_id 99 leads to the failing load asserted below.
        val proxies = Robolectric.buildActivity(
            ListProxyServers::class.java,
            Intent(host.app, ListProxyServers::class.java).putExtra("game_id", "1").putExtra("server_id", "99")
        ).setup().get()
        // The loading view being hidden marks the end of the request, after which the error toast
        // must be the latest one.
        host.waitFor("loading hidden") { proxies.findViewById<View>(R.id.list_proxy_servers_loading).visibility == View.GONE }
        assertEquals(host.app.getString(R.string.an_error_has_occurred), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storePageOpensWithTheSessionToken() {
        val activity = serverList()
        val store = activity.findViewById<ImageButton>(R.id.store_btn)
        host.waitFor("store button") { store.visibility == View.VISIBLE }
        store.performClick()
        // The store URL carries the session token as a query parameter after the pages/store path.
        val url = host.started(WebPage::class.java).getStringExtra("url")!!
        assertTrue(url.startsWith(host.api.baseUrl + "/pages/store?token="))

        val page = Robolectric.buildActivity(WebPage::class.java, Intent(host.app, WebPage::class.java).putExtra("url", url)).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_page_WebView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // onPageFinished is called by hand because Robolectric's WebView loads nothing. The call
        // must hide the loading view.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(View.GONE, page.findViewById<View>(R.id.web_page_loading).visibility)
    }

    @Test
    fun supportPageLoadsBehindItsLoadingFrame() {
        val page = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val webView = page.findViewById<WebView>(R.id.support_WebView)
        assertEquals(Urls.baseUrl(Urls.support), shadowOf(webView).lastLoadedUrl)
        // The loading frame stays visible until the page reports it has finished.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.support_loading).visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, Urls.baseUrl(Urls.support))
        assertEquals(View.GONE, page.findViewById<View>(R.id.support_loading).visibility)
    }
}
