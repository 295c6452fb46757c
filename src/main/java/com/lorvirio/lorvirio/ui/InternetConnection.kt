/*
 * Holds the user on a no-connection screen until the device has internet again. A coroutine tied
 * to this activity's lifecycle checks the active network every five seconds and closes the screen
 * once that network reports internet capability. The exit button instead calls finishAffinity,
 * closing this activity and those below it in the task with the same affinity.
 */
package com.lorvirio.lorvirio.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lorvirio.lorvirio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InternetConnection : AppCompatActivity() {
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Starts false, so the first check that finds internet counts as a change and finishes the
     * screen, even on the very first pass.
     */
    private var isConnected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internet_connection)

        supportActionBar?.hide()

        val exit_internet_connection_btn: Button = findViewById(R.id.exit_internet_connection_btn)
        exit_internet_connection_btn.setOnClickListener{
            finishAffinity()
        }

        connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager


        startConnectivityCheckCoroutine()

    }

    private fun startConnectivityCheckCoroutine() {
        // lifecycleScope ends the polling when this screen is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            while (true) {
                val newConnectedState = isInternetAvailable()
                // Only transitions act here; repeated false results just wait for the next poll.
                if (newConnectedState != isConnected) {
                    isConnected = newConnectedState
                    handleConnectivityChange(isConnected)
                }
                delay(5000) // Check connectivity every 5 seconds
            }
        }
    }

    private fun isInternetAvailable(): Boolean {
        // No active network and missing capabilities for it both count as offline.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    private fun handleConnectivityChange(isConnected: Boolean) {
        if (isConnected) {
            finish()
        }
    }
}
