/*
 * Shows the proxy IP choices for one game server and returns the chosen one to the calling screen.
 * onCreate reads game_id and server_id from the launching intent, shows a loading overlay and
 * calls getServerIps. getServerIps fetches the list on a background thread, stores the raw
 * list_ips JSON in MMKV under current_proxy_servers, and shows or hides the optional offer button
 * and text. UpdateServerIpsToUiList then reads that same MMKV key back, parses it with Gson into
 * ServerIp rows and inflates one item view per row. Tapping a row or its button sets
 * RESULT_SERVER_IP_SELECTED with the game, server and ip key, then closes the screen.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.Utils
import com.tencent.mmkv.MMKV

import org.json.JSONArray
import org.json.JSONObject

class ListProxyServers : AppCompatActivity() {

    /**
     * Default MMKV store shared by this screen and getServerIps; the request thread writes
     * current_proxy_servers and game_ip_offer_url here, and the UI code reads them back later.
     */
    var GMMKV: MMKV? = MMKV.defaultMMKV()

    companion object {
        // Result code the caller checks; it is set only when a row is chosen, so leaving by Back
        // keeps the caller's default cancelled result.
        const val RESULT_SERVER_IP_SELECTED = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_proxy_servers)

        supportActionBar?.hide()

        findViewById<FrameLayout>(R.id.list_proxy_servers_loading).visibility = View.VISIBLE

        // Read once here and later appended to the offer link as its token query parameter.
        val session_token = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            .getString("session_token", "")

        val game_id = intent.getStringExtra("game_id")
        val server_id = intent.getStringExtra("server_id")

        // Both extras are needed to build the request, so the screen closes before any request
        // starts if either is missing.
        if (game_id == null || server_id == null) {
            Utils.toast(this, "Missing game or server ID.")
            finish()
            return
        }

        findViewById<TextView>(R.id.list_proxy_server_current_info_title).text =
            GMMKV?.decodeString("current_server_title").toString()

        findViewById<ImageButton>(R.id.ip_offer_section_btn).setOnClickListener {
            // Read at click time rather than in onCreate, because getServerIps saves the URL only
            // after its request succeeds; a null value makes the tap do nothing.
            val game_ip_offer_url = GMMKV!!.decodeString("game_ip_offer_url")
            if (game_ip_offer_url != null) {
                val webpage: Uri = Uri.parse(game_ip_offer_url)
                // The stored URL keeps its own path and query, and buildUpon adds token as one
                // more query parameter.
                val openUrlWithToken = webpage.buildUpon()
                    .appendQueryParameter("token", session_token)
                    .build()
                val intent = Intent(Intent.ACTION_VIEW, openUrlWithToken)
                startActivity(intent)
            }
        }

        getServerIps(game_id, server_id)
    }

    /**
     * Runs at the start of each fetch so rows from an earlier list do not stay beside the new
     * ones.
     */
    private fun clearServerListContainer() {
        val ipsContainer = findViewById<LinearLayout>(R.id.proxy_server_list_container)
        ipsContainer.removeAllViews()
    }

    /**
     * Builds rows from the JSON cached under current_proxy_servers rather than from a passed-in
     * response, so getServerIps must encode that key first. It appends without clearing, so the
     * container must already be emptied. It touches views, so it must run on the UI thread. Any
     * parse or inflate exception is caught and leaves the rows added so far.
     */
    fun UpdateServerIpsToUiList(game_id: String, server_id: String) {
        try {
            val current_ip_servers = GMMKV?.decodeString("current_proxy_servers")
            if (current_ip_servers != null && current_ip_servers.isNotEmpty()) {
                val gson = Gson()
                // The TypeToken keeps the generic List<ServerIp> type at runtime, so Gson builds
                // ServerIp objects, matching the display_name and key fields by name.
                val ServerIpsType = object : TypeToken<List<ServerIp>>() {}.type
                val ServerIps: List<ServerIp> = gson.fromJson(current_ip_servers, ServerIpsType)

                val ipsContainer = findViewById<LinearLayout>(R.id.proxy_server_list_container)

                for (serverIp in ServerIps) {
                    println(serverIp.key)
                    val ServerIpView = LayoutInflater.from(this)
                        .inflate(R.layout.proxy_server_item, ipsContainer, false)
                    ServerIpView.findViewById<TextView>(R.id.game_server_item_title).text =
                        serverIp.display_name

                    // Function to handle the click event and pass the result back
                    val selectServerIp = {
                        val resultIntent = Intent()
                        resultIntent.putExtra("game_id", game_id)
                        resultIntent.putExtra("server_id", server_id)
                        resultIntent.putExtra("ip_key", serverIp.key)
                        setResult(RESULT_SERVER_IP_SELECTED, resultIntent)
                        finish() // Close ListProxyServers
                    }

                    // The whole row and its select button trigger the same result, so a tap on
                    // either one closes the screen.
                    ServerIpView.setOnClickListener { selectServerIp() }
                    ServerIpView.findViewById<Button>(R.id.select_proxy_ip_server_item_btn)
                        .setOnClickListener { selectServerIp() }

                    ipsContainer.addView(ServerIpView)
                }
            } else {
                println("No ip servers data available.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * wait=true blocks the caller until the request thread finishes and must not be used on the UI
     * thread.
     */
    private fun getServerIps(game_id: String, server_id: String, wait: Boolean = false) {
        val getServerIpsThread = Thread {
            try {
                // Views may only be changed on the UI thread, so every view change in this thread
                // is posted with runOnUiThread.
                runOnUiThread { clearServerListContainer() }

                // The game id goes as a key/value query pair, while the server id is appended to
                // the path; for example, server 7 and game 3 give /get-server-ips/7 with
                // game_id=3.
                val queryParams =
                    JSONArray().put(JSONObject().put("key", "game_id").put("value", game_id))

                val res = JSONObject(
                    MainUtils.getRequestAuth(
                        this, Urls.baseApiUrl("/get-server-ips") + "/$server_id", queryParams
                    )
                )
                // Any status other than "success" takes the error branch; a missing status throws
                // and is caught below.
                if (res.get("status").toString() == "success") {
                    // Saved before the list refresh is posted below, because
                    // UpdateServerIpsToUiList reads the list back from this key.
                    GMMKV?.encode("current_proxy_servers", res.get("list_ips").toString())

                    // A missing or JSON-null offer URL hides the button; a present one shows it
                    // and saves the URL for the click handler set in onCreate.
                    if (res.has("ip_offer_url") && !res.isNull("ip_offer_url")) {
                        runOnUiThread {
                            findViewById<ImageButton>(R.id.ip_offer_section_btn).visibility =
                                View.VISIBLE
                        }
                        GMMKV!!.encode("game_ip_offer_url", res.getString("ip_offer_url"))
                    } else {
                        runOnUiThread {
                            findViewById<ImageButton>(R.id.ip_offer_section_btn).visibility =
                                View.GONE
                        }
                    }
                    if (res.has("ip_offer_text") && !res.isNull("ip_offer_text")) {
                        runOnUiThread {
                            findViewById<FrameLayout>(R.id.ip_offer_section).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.ip_offer_section_text).text =
                                res.getString("ip_offer_text")
                        }
                    } else {
                        runOnUiThread {
                            findViewById<FrameLayout>(R.id.ip_offer_section).visibility =
                                View.GONE
                        }
                    }
                    runOnUiThread { UpdateServerIpsToUiList(game_id, server_id) }
                } else {
                    // Codes -3 and -5 clear the stored token in both SharedPreferences and MMKV
                    // and then open the login screen; the msg toast below still shows for these
                    // codes.
                    if (res.has("code") && (res.get("code")
                            .toString() == "-3" || res.get("code").toString() == "-5")
                    ) {
                        val sharedPref = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                        val editor = sharedPref.edit()
                        editor.putString("session_token", "")
                        GMMKV!!.encode("user_session_token", "")
                        editor.apply()
                        startActivity(Intent().setClass(this, LoginActivity::class.java))
                    }
                    if (res.has("msg")) {
                        runOnUiThread { Utils.toast(this, res.get("msg").toString()) }
                    }
                }
                // Runs after both branches; a failed request hides the overlay in the catch below.
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.list_proxy_servers_loading).visibility =
                        View.GONE
                }
            } catch (e: java.lang.Exception) {
                print(e)
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.list_proxy_servers_loading).visibility =
                        View.GONE
                    Utils.toast(this, R.string.an_error_has_occurred)
                }
            }
        }
        getServerIpsThread.start()
        if (wait) {
            getServerIpsThread.join()
        }
    }

    /**
     * Gson fills each instance from one list_ips element; key is what the caller receives as
     * ip_key.
     */
    data class ServerIp(val display_name: String, var key: String)
}
