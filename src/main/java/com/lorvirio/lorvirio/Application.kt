package com.lorvirio.lorvirio

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * The application class named in the manifest; application is the running instance, and MMKV is
 * ready before any screen or MainUtils reads it.
 */
class Application : android.app.Application() {
    companion object {
        lateinit var application: Application
    }

    /**
     * Set here rather than in onCreate, so it is ready before any content provider starts.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        application = this
    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
