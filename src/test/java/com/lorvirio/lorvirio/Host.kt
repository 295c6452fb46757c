package com.lorvirio.lorvirio

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import com.lorvirio.lorvirio.bg.BoxService
import com.lorvirio.lorvirio.bg.ProxyService
import com.lorvirio.lorvirio.bg.VPNService
import com.lorvirio.lorvirio.constant.Status
import com.lorvirio.lorvirio.ui.MainActivity
import com.lorvirio.stub.ApiServer
import com.lorvirio.stub.DnsServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

/**
 * The host's part of a run under Robolectric: the API and DNS stand-ins with the app's setting
 * pointed at them, the services the app starts and binds, and the main looper.
 */
class Host : ExternalResource() {
    lateinit var api: ApiServer
    private lateinit var dns: DnsServer
    var endpoints = ""
    private val services = HashMap<String, ServiceController<out Service>>()
    val app get() = RuntimeEnvironment.getApplication() as Application

    public override fun before() {
        api = ApiServer().start()
        endpoints = api.baseUrl
        // Names the loopback address that the DNS server started on the next line serves on.
        System.setProperty("lorvirio.dns_server", "127.0.0.1")
        // The lambda is read on each query, so a test that reassigns endpoints before the app
        // resolves gets its own list served.
        dns = DnsServer("127.0.0.1", api.data.getString("txt_name")) { endpoints }.start()
        // Each service is created once per test and registered for bindService, so the app's binds
        // reach these controllers; idle() later delivers starts to the same instances.
        for (type in listOf(VPNService::class.java, ProxyService::class.java)) {
            val controller = Robolectric.buildService(type).create()
            services[type.name] = controller
            val bind = Intent(app, type).setAction(BoxService.ACTION_SERVICE)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, ComponentName(app, type), controller.get().onBind(bind)
            )
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The user has consented to the VPN before.
        ShadowVpnService.setPrepareResult(null)
    }

    public override fun after() {
        // Let the app's own threads end while their servers still answer: MainActivity stops the
        // service once more a second after onCreate, which must not reach the next test's service.
        val settle = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < settle) {
            idle()
            Thread.sleep(50)
        }
        try {
            BoxService.stop()
            waitFor("services stopped") { services.values.all { status(it) == Status.Stopped } }
        } finally {
            dns.stop()
            api.stop()
        }
    }

    /**
     * Throws NullPointerException for a class that before() did not register.
     */
    fun status(type: Class<*>) = status(services[type.name]!!)

    /**
     * Each call asks the service through a fresh onBind; the cast holds only while onBind returns
     * a BoxService.ServiceBinder.
     */
    private fun status(controller: ServiceController<out Service>) =
        (controller.get().onBind(Intent()) as BoxService.ServiceBinder).status

    fun signIn(email: String = "player@lorvirio.test"): String {
        val token = api.issuedToken(email)
        // commit() rather than apply() so the token is on disk before the app reads it.
        app.getSharedPreferences("AppPrefs", 0).edit().putString("session_token", token).commit()
        return token
    }

    /** Starts the app as a launcher does, up to its first frame. */
    fun launch(): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get().also { idle() }

    /** Runs the main looper (its clock a step on, as frames need) and starts the services that the app started. */
    fun idle() {
        // Moving the clock 20 ms on lets posted frames and short delays run; a plain idle() would
        // leave delayed messages queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Robolectric lists a bound service as started too.
            if (intent.action == BoxService.ACTION_SERVICE) continue
            // A start for a class not registered in before() fails here with a
            // NullPointerException.
            services[intent.component!!.className]!!.withIntent(intent).startCommand(0, 0)
            // Runs what the start command posted before taking the next started service.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * The looper is idled before every check, so conditions that wait on main-thread work can come
     * true; the condition gets one more check after the deadline before the failure.
     */
    fun waitFor(what: String, timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits for the app to start an activity of the given class, and returns its intent. */
    fun started(type: Class<out Activity>) = started(type.simpleName) { it.component?.className == type.name }

    /**
     * Activities started before the match are consumed and dropped; found lives outside the lambda
     * so a match survives between polls.
     */
    fun started(what: String, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor("$what started") {
            while (found == null) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (match(intent)) found = intent
            }
            found != null
        }
        return found!!
    }

    fun stopDns() = dns.stop()

    /** Serves one reply on loopback as an outside host: the body chunked, with no length, and cut off unless complete. */
    fun serveOnce(body: String, complete: Boolean = true): String {
        // Port 0 takes a free port; a backlog of 1 suffices for the single request served.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread {
            // server.use closes the listener right after the first accept, so a second connection
            // is refused.
            server.use { it.accept() }.use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // Reads up to the blank line that ends the headers; any request body is ignored.
                while (request.readLine()?.isNotEmpty() == true) continue
                // For body "abc" this gives "3\r\nabc\r\n0\r\n\r\n"; without complete the last
                // chunk is missing and the reader sees a cut-off stream. The length counts
                // characters, so it matches bytes only for single-byte text.
                val chunk = "%x\r\n%s\r\n".format(body.length, body) + if (complete) "0\r\n\r\n" else ""
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n$chunk".toByteArray())
            }
        }
        return "http://127.0.0.1:${server.localPort}/file"
    }
}
