package com.lorvirio.lorvirio.database

import com.lorvirio.lorvirio.bg.ProxyService
import com.lorvirio.lorvirio.bg.VPNService
import com.tencent.mmkv.MMKV
import org.json.JSONObject

object Settings {
    const val SERVICE_MODE_VPN = "vpn"
    const val SERVICE_MODE_NORMAL = "normal"

    var serviceMode: String
        get() = MMKV.defaultMMKV().decodeString("service_mode", SERVICE_MODE_VPN) ?: SERVICE_MODE_VPN
        set(value) {
            MMKV.defaultMMKV().encode("service_mode", value)
        }

    /**
     * A config with a tun inbound runs as a VPN, any other as a proxy. Returns whether the mode
     * changed, so a bound connection can follow the other service class.
     */
    fun rebuildServiceMode(): Boolean {
        val config = MMKV.defaultMMKV().decodeString("current_config")
        var newMode = SERVICE_MODE_NORMAL
        try {
            // A null config counts as {}. Unparsable JSON leaves the mode as normal.
            val inbounds = JSONObject(config ?: "{}").optJSONArray("inbounds")
            for (i in 0 until (inbounds?.length() ?: 0)) {
                // One tun inbound is enough for VPN mode.
                if (inbounds!!.getJSONObject(i).optString("type") == "tun") {
                    newMode = SERVICE_MODE_VPN
                    break
                }
            }
        } catch (_: Exception) {
        }
        // MMKV is written only when the mode really changes.
        if (serviceMode == newMode) {
            return false
        }
        serviceMode = newMode
        return true
    }

    fun serviceClass(): Class<*> {
        return when (serviceMode) {
            // Any mode other than vpn runs ProxyService.
            SERVICE_MODE_VPN -> VPNService::class.java
            else -> ProxyService::class.java
        }
    }
}
