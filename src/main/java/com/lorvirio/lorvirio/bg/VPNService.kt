package com.lorvirio.lorvirio.bg

import android.content.Intent
import android.net.VpnService
import android.os.IBinder

/** The service for "vpn" mode; the core stand-in makes no tunnel, so it only runs BoxService. */
class VPNService : VpnService() {
    private val service = BoxService(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = service.onStartCommand()

    override fun onBind(intent: Intent): IBinder? {
        // The system binds with SERVICE_INTERFACE and needs VpnService's own binder. Every other
        // bind gets BoxService's.
        if (intent.action == SERVICE_INTERFACE) {
            return super.onBind(intent)
        }
        return service.onBind()
    }

    override fun onDestroy() {
        service.onDestroy()
        super.onDestroy()
    }

    /**
     * Called when the VPN permission is taken away.
     */
    override fun onRevoke() {
        service.onRevoke()
    }
}
