/*
 * Follows the service of the current mode from the client side. connect binds with auto-create,
 * and onServiceConnected either registers the callback for ongoing updates or, without register,
 * reports the status once. disconnect undoes whichever of these happened. reconnect rebinds, so a
 * changed mode reaches the other service class.
 */
package com.lorvirio.lorvirio.bg

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lorvirio.lorvirio.constant.Alert
import com.lorvirio.lorvirio.constant.Status
import com.lorvirio.lorvirio.database.Settings

/**
 * Binds to the service of the current mode (creating it when none runs, so a stopped status is
 * told too). With register, status changes, alerts and log lines keep coming until disconnect.
 */
class ServiceConnection(
    private val context: Context,
    private val callback: Callback,
    private val register: Boolean = true,
) : android.content.ServiceConnection {
    interface Callback {
        fun onServiceStatusChanged(status: Status)
        fun onServiceAlert(type: Alert, message: String?) {}
        fun onServiceWriteLog(message: String?) {}
        /**
         * Only onServiceStatusChanged must be implemented; the other callbacks default to doing
         * nothing.
         */
        fun onServiceResetLogs(messages: MutableList<String>) {}
    }

    /**
     * Set only when register is true, so disconnect unregisters only a callback it actually
     * registered.
     */
    private var binder: BoxService.ServiceBinder? = null
    private var bound = false

    fun connect() {
        val intent = Intent(context, Settings.serviceClass()).setAction(BoxService.ACTION_SERVICE)
        // bindService returns false when binding fails, which keeps disconnect from unbinding a
        // connection that never bound.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        // The callback is unregistered before unbinding, so no broadcast reaches it after
        // disconnect.
        binder?.unregister(callback)
        binder = null
        if (bound) {
            bound = false
            context.unbindService(this)
        }
    }

    fun reconnect() {
        disconnect()
        connect()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binder that is not a ServiceBinder is ignored.
        val serviceBinder = service as? BoxService.ServiceBinder ?: return
        if (register) {
            binder = serviceBinder
            serviceBinder.register(callback)
        } else {
            // The status is read once and nothing is registered, so later changes are not
            // reported.
            callback.onServiceStatusChanged(serviceBinder.status)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The binder is dropped without unregistering, since the service side is already gone.
        binder = null
    }
}
