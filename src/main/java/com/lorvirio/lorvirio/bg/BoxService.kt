/*
 * Runs the core for both service classes. onStartCommand moves the status from Stopped to Starting
 * and shows the foreground notification. On an IO coroutine it then starts a command server,
 * followed by the core built from current_config. A close broadcast, a revoke or the core's own
 * close request goes through stopService, and a failed start goes through stopAndAlert. Both end
 * in closeService: it unregisters the receiver, closes the core and the command server off the
 * main thread, then removes the notification, reports Stopped and calls stopSelf. The status field
 * gates each step, and status changes, alerts and log lines reach callbacks on the main thread
 * through ServiceBinder.
 */
package com.lorvirio.lorvirio.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.lorvirio.libbox.CommandServer
import com.lorvirio.libbox.CommandServerHandler
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.PlatformInterface
import com.lorvirio.libbox.SystemProxyStatus
import com.lorvirio.lorvirio.Application
import com.lorvirio.lorvirio.constant.Alert
import com.lorvirio.lorvirio.constant.Status
import com.lorvirio.lorvirio.database.Settings
import com.lorvirio.lorvirio.ui.StartServiceTask
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.lorvirio.libbox.BoxService as CoreService

/**
 * The service core that VPNService and ProxyService run: it takes current_config from MMKV to the
 * Go core, moves the status from Stopped to Started and back, and tells bound connections.
 */
class BoxService(private val service: Service) : CommandServerHandler, PlatformInterface {
    companion object {
        /**
         * ServiceConnection sets ACTION_SERVICE on its bind intent. stop() sends
         * ACTION_SERVICE_CLOSE to the receiver that onStartCommand registers.
         */
        const val ACTION_SERVICE = "com.lorvirio.lorvirio.SERVICE"
        const val ACTION_SERVICE_CLOSE = "com.lorvirio.lorvirio.SERVICE_CLOSE"

        /**
         * The class comes from Settings.serviceClass at call time, so the current mode decides
         * between VPNService and ProxyService.
         */
        fun start() {
            StartServiceTask(Intent(Application.application, Settings.serviceClass())).run()
        }

        /** Asks the running service to stop; nothing receives it when none runs. */
        fun stop() {
            // setPackage keeps the broadcast inside this app, which matches the
            // RECEIVER_NOT_EXPORTED registration of the receiver.
            Application.application.sendBroadcast(
                Intent(ACTION_SERVICE_CLOSE).setPackage(Application.application.packageName)
            )
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val binder = ServiceBinder()
    private val notification = ServiceNotification(service)
    /**
     * Gate for the lifecycle: only Stopped lets onStartCommand start, and only Started lets
     * stopService stop.
     */
    private var status = Status.Stopped
    private var boxService: CoreService? = null
    private var commandServer: CommandServer? = null
    /**
     * Registering or unregistering twice would fail, so this flag makes each happen once per run.
     */
    private var receiverRegistered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_SERVICE_CLOSE) {
                stopService()
            }
        }
    }

    fun onStartCommand(): Int {
        // Repeated start commands during a run are ignored and keep the non-sticky result.
        if (status != Status.Stopped) return Service.START_NOT_STICKY
        setStatus(Status.Starting)
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(
                service, receiver, IntentFilter(ACTION_SERVICE_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true
        }
        // The notification goes up at once, before the slower core work on the IO coroutine.
        notification.show()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The command server comes up before the core so startService can attach the core
                // to it with setService. Its failure ends the start with StartCommandServer.
                val server = Libbox.newCommandServer(this@BoxService, 300)
                server.start()
                commandServer = server
            } catch (e: Exception) {
                stopAndAlert(Alert.StartCommandServer, e.message)
                return@launch
            }
            startService()
        }
        return Service.START_NOT_STICKY
    }

    private fun startService() {
        // A blank or missing config stops with EmptyConfiguration. A config such as "not json"
        // passes this check and fails in Libbox.newService, giving CreateService.
        val content = MMKV.defaultMMKV().decodeString("current_config")
        if (content.isNullOrBlank()) {
            stopAndAlert(Alert.EmptyConfiguration)
            return
        }
        val newService = try {
            Libbox.newService(content, this)
        } catch (e: Exception) {
            stopAndAlert(Alert.CreateService, e.message)
            return
        }
        try {
            newService.start()
        } catch (e: Exception) {
            stopAndAlert(Alert.StartService, e.message)
            return
        }
        // The fields are set only after start succeeds, so a failed start leaves boxService null
        // for closeService.
        boxService = newService
        commandServer?.setService(newService)
        setStatus(Status.Started)
    }

    private fun stopService() {
        // A close request while Starting or Stopping has no effect.
        if (status != Status.Started) return
        setStatus(Status.Stopping)
        closeService {
            setStatus(Status.Stopped)
        }
    }

    private fun stopAndAlert(type: Alert, message: String? = null) {
        closeService {
            // This block already runs on the main thread, so the alert reaches callbacks directly.
            // setStatus posts the Stopped change, so it arrives after the alert.
            binder.broadcast { it.onServiceAlert(type, message) }
            setStatus(Status.Stopped)
        }
    }

    /** Closes the core and the command server, then ends the service on the main thread. */
    private fun closeService(then: () -> Unit) {
        // Unregistering first means no further close broadcast can reach stopService while the
        // shutdown runs.
        if (receiverRegistered) {
            service.unregisterReceiver(receiver)
            receiverRegistered = false
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The core is closed before the command server it was attached to.
            boxService?.close()
            boxService = null
            commandServer?.close()
            commandServer = null
            // Back on the main thread, the notification is removed first, then the caller's step
            // runs, and stopSelf comes last.
            mainHandler.post {
                notification.close()
                then()
                service.stopSelf()
            }
        }
    }

    private fun setStatus(newStatus: Status) {
        status = newStatus
        // Posting is needed because startService calls this from the IO coroutine. The field
        // changes at once, while callbacks hear of it on the main thread.
        mainHandler.post { binder.broadcast { it.onServiceStatusChanged(newStatus) } }
    }

    fun onBind(): IBinder = binder

    fun onDestroy() {
        // Drops every callback; the log history stays in the binder.
        binder.close()
    }

    fun onRevoke() {
        // A revoked VPN takes the same path as a user stop and is ignored unless Started.
        stopService()
    }

    override fun writeLog(message: String) {
        // Posting keeps additions to the binder's log list on the main thread, where register
        // copies it.
        mainHandler.post { binder.writeLog(message) }
    }

    override fun getSystemProxyStatus(): SystemProxyStatus = SystemProxyStatus()

    /**
     * The core's own close request is handled like a user stop, on the main thread.
     */
    override fun postServiceClose() {
        mainHandler.post { stopService() }
    }

    override fun serviceReload() {
    }

    override fun setSystemProxyEnabled(isEnabled: Boolean) {
    }

    /** Hands the status, alerts and log lines to the connections bound in this process. */
    inner class ServiceBinder : Binder() {
        /**
         * Copy-on-write lets a callback unregister while a broadcast is iterating.
         */
        private val callbacks = CopyOnWriteArrayList<ServiceConnection.Callback>()
        /**
         * Every line since the binder was made is kept, so a late registrant receives the whole
         * history.
         */
        private val logs = mutableListOf<String>()

        val status get() = this@BoxService.status

        fun register(callback: ServiceConnection.Callback) {
            callbacks.add(callback)
            // A new callback is told the current status, then given a copy of the logs, before any
            // later broadcast.
            callback.onServiceStatusChanged(status)
            callback.onServiceResetLogs(logs.toMutableList())
        }

        fun unregister(callback: ServiceConnection.Callback) {
            callbacks.remove(callback)
        }

        fun broadcast(work: (ServiceConnection.Callback) -> Unit) {
            callbacks.forEach(work)
        }

        fun writeLog(message: String) {
            logs.add(message)
            broadcast { it.onServiceWriteLog(message) }
        }

        fun close() {
            callbacks.clear()
        }
    }
}
