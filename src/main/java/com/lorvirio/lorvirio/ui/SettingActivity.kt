/*
 * Shows the settings screen with the app and core version labels, a logout button, account details
 * fetched from the server, and live runtime statistics. In onCreate the status client is
 * connected, and its StatusClient handler pushes memory, goroutine, connection and traffic figures
 * into the views on the main thread. The client is disconnected in onDestroy. getUserInfo runs its
 * request on a worker thread, caches the account fields in the "AppPrefs" preferences and reads
 * them back into the menu text views. Logout and the session-error codes both clear the session
 * token in SharedPreferences and MMKV, then open LoginActivity.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lorvirio.lorvirio.AppConfig
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.Utils
import com.lorvirio.lorvirio.utils.CommandClient
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.StatusMessage
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SettingActivity : AppCompatActivity() {
    /**
     * Default MMKV instance, whose "user_session_token" is always blanked together with the
     * SharedPreferences "session_token".
     */
    var GMMKV: MMKV = MMKV.defaultMMKV()
    /**
     * Built at construction time with lifecycleScope, so the coroutines the handler launches are
     * cancelled when the activity is destroyed.
     */
    private val statusClient =
        CommandClient(lifecycleScope, CommandClient.ConnectionType.Status, StatusClient())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportActionBar?.hide()
        // Called after setContentView, so the handler's findViewById calls find the status views
        // once its callbacks run.
        statusClient.connect()


        // logout btn
        val logout_btn: Button = findViewById(R.id.logout_btn)
        logout_btn.setOnClickListener {
            logout()
        }

        val appVersionTextView: TextView = findViewById(R.id.app_version_text)
        val coreVersionTextView: TextView = findViewById(R.id.core_version_text)
        appVersionTextView.text = "App Version: ${AppConfig.APP_VERSION_display}"
        coreVersionTextView.text = "Core Version: ${AppConfig.CORE_VERSION_display}"

        // Uses the default wait=false, so onCreate returns at once while the request runs on a
        // worker thread.
        getUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        statusClient.disconnect()
    }

    /**
     * Writes an empty string rather than removing the key, which is the same clearing that
     * getUserInfo does for codes -3 and -5.
     */
    private fun logout() {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

        // Update SharedPreferences
        val editor = sharedPreferences.edit()
        editor.putString("session_token", "");
        GMMKV.encode("user_session_token", "")
        // apply writes to disk asynchronously, but the in-memory value is already empty when
        // LoginActivity starts.
        editor.apply()
        // Go back to the login screen
        val intent = Intent()
        intent.setClass(this, LoginActivity::class.java)
        startActivity(intent)
    }

    /**
     * With wait=true the calling thread blocks in join until the request and the finally block
     * have run. UI changes posted through runOnUiThread may still run later.
     */
    private fun getUserInfo(wait: Boolean = false) {
        val thread = Thread {
            try {
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.setting_activity_loading).visibility = View.VISIBLE
                }
                // A network error, a non-JSON body or a missing key throws into the catch, which
                // shows only the generic toast.
                val jsonRes = JSONObject(MainUtils.getRequestAuth(this, Urls.baseApiUrl("/get-user-info")))
                val sharedPreferences: SharedPreferences =
                    getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                if (jsonRes.get("status").toString() == "success") {
                    editor.putString("email", jsonRes.get("email").toString())
                    editor.putString(
                        "subscription_name_fa",
                        jsonRes.get("subscription_name_fa").toString()
                    )
                    editor.putString("expiry_time", jsonRes.get("expiry_time").toString())
                    // Applied before the UI post, so the getString calls below read the new values
                    // from the in-memory preferences.
                    editor.apply()

                    runOnUiThread {
                        findViewById<TextView>(R.id.menu_current_email).text =
                            sharedPreferences.getString("email", "")
                        findViewById<TextView>(R.id.menu_current_subscription).text =
                            sharedPreferences.getString("subscription_name_fa", "")
                        findViewById<TextView>(R.id.menu_current_expiry).text =
                            sharedPreferences.getString("expiry_time", "")
                    }

                } else {
                    // Comparing through toString matches the code whether it arrives as a number
                    // or a string, e.g. -3 or "-3".
                    if (jsonRes.has("code") && (jsonRes.get("code")
                            .toString() == "-3" || jsonRes.get("code").toString() == "-5")
                    ) {
                        editor.putString("session_token", "")
                        GMMKV.encode("user_session_token", "")
                        editor.apply()
                        val intent = Intent()
                        intent.setClass(this, LoginActivity::class.java)
                        startActivity(intent)
                    }
                    // Runs for any non-success response, including after LoginActivity was started
                    // for -3 or -5.
                    if (jsonRes.has("msg")) {
                        runOnUiThread {
                            Utils.toast(this, jsonRes.get("msg").toString())
                        }

                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Utils.toast(this, "Failed to getUserInfo");
                }
            } finally {
                // Hides the overlay in all three outcomes: success, error response or exception.
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.setting_activity_loading).visibility = View.GONE
                }
            }
        }
        thread.start()
        if (wait) {
            thread.join()
        }
    }

    /**
     * Each callback hops to Dispatchers.Main through lifecycleScope so that view writes happen on
     * the UI thread.
     */
    inner class StatusClient : CommandClient.Handler {
        override fun onConnected() {
            lifecycleScope.launch(Dispatchers.Main) {
                // Connecting and disconnecting both reset only memory and goroutines, so the
                // traffic fields keep their last values.
                findViewById<TextView>(R.id.memoryText).setText(getString(R.string.not_available))
                findViewById<TextView>(R.id.goroutinesText).setText(getString(R.string.not_available))
            }
        }

        override fun onDisconnected() {
            lifecycleScope.launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.memoryText).setText(getString(R.string.not_available))
                findViewById<TextView>(R.id.goroutinesText).setText(getString(R.string.not_available))
            }
        }

        override fun updateStatus(status: StatusMessage) {
            lifecycleScope.launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.memoryText).setText(Libbox.formatBytes(status.memory))
                findViewById<TextView>(R.id.goroutinesText).setText(status.goroutines.toString())

                // When traffic is unavailable, the six traffic views are left unchanged rather
                // than cleared.
                if (status.trafficAvailable) {
                    findViewById<TextView>(R.id.inboundConnectionsText).setText(status.connectionsIn.toString())
                    findViewById<TextView>(R.id.outboundConnectionsText).setText(status.connectionsOut.toString())
                    // Rates get a "/s" suffix, while the totals below show bytes only.
                    findViewById<TextView>(R.id.uplinkText).setText(Libbox.formatBytes(status.uplink) + "/s")
                    findViewById<TextView>(R.id.downlinkText).setText(Libbox.formatBytes(status.downlink) + "/s")
                    findViewById<TextView>(R.id.uplinkTotalText).setText(Libbox.formatBytes(status.uplinkTotal))
                    findViewById<TextView>(R.id.downlinkTotalText).setText(Libbox.formatBytes(status.downlinkTotal))
                }
            }
        }
    }
}
