/*
 * Shows the servers of one game, grouped by category, and returns the one the user picks to the
 * calling activity. onCreate reads the game id and starts getGameServers, which fetches the list
 * on a background thread. That method stores the game info, server JSON and store and offer URLs
 * in the default MMKV instance, then has addServersToUiList build, on the UI thread, one group
 * view per category and one row per server from that stored JSON. Each row measures or simulates a
 * ping on its own thread and updates its label and icon. Picking a row records the server in MMKV
 * and finishes with RESULT_SERVER_SELECTED, while the per-server IP button opens ListProxyServers
 * first and forwards its choice the same way.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.Utils
import com.tencent.mmkv.MMKV

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

import kotlin.random.Random

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONObject

class ListServersActivity : AppCompatActivity() {
    companion object {
        /**
         * Result code set on the intent returned to the caller; the extras always include game_id
         * and server_id, plus ip_key when the choice came through ListProxyServers.
         */
        const val RESULT_SERVER_SELECTED = 1001
    }
    /**
     * Default MMKV instance shared by every method and worker thread here: getGameServers writes
     * the server JSON and URLs into it, addServersToUiList and the click listeners read them back,
     * and selections are recorded in it.
     */
    var GMMKV = MMKV.defaultMMKV()

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires. It is launched by the per-server IP button and
     * only reacts to ListProxyServers.RESULT_SERVER_IP_SELECTED; any other result code is ignored.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == ListProxyServers.RESULT_SERVER_IP_SELECTED) {
                val intent = result.data
                val server_id = intent?.getStringExtra("server_id")
                val game_id = intent?.getStringExtra("game_id")
                val ip_key = intent?.getStringExtra("ip_key")

                // All three extras must be present; otherwise this activity stays open and the
                // user can choose again.
                if (server_id != null && game_id != null && ip_key != null) {
                    // Return the selected server to the caller
                    val resultIntent = Intent()
                    resultIntent.putExtra("game_id", game_id)
                    resultIntent.putExtra("server_id", server_id)
                    resultIntent.putExtra("ip_key", ip_key) // Include ip_key in the result
                    setResult(RESULT_SERVER_SELECTED, resultIntent)
                    finish()
                }
            }
        }

    // Data classes to match the JSON structure returned by the API
    data class Server(
        val id: Int,
        val region: String,
        val display_name: String,
        var select_ip_status: String,
        val ping_url: String,
        val ping: Int,
        val ping_range: String,
        var ping_sum: String
    )

    /**
     * Gson fills these by field name from the stored JSON and ignores Kotlin nullability, so a
     * field absent from the JSON is null at runtime even where the type says otherwise; the
     * subtitle check below handles that case.
     */
    data class GameServerCategory(
        val name: String,
        val display_name: String,
        val icon_path: String,
        val description: String,
        var subtitle: String,
        val servers: List<Server>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_servers)

        supportActionBar?.hide()

        val game_id = intent.getStringExtra("game_id")

        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        /**
         * Read once here; both web buttons append this value as the token query parameter, so a
         * token changed later in the session is not seen by these listeners.
         */
        val sessionToken = sharedPreferences.getString("session_token", "")

        // WebView
        val store_btn = findViewById<ImageButton>(R.id.store_btn)
        val activity = this
        store_btn.setOnClickListener {
            // The URL is read at click time, so it is whatever was last stored under this key,
            // which getGameServers writes when the response carries store_url; if nothing was ever
            // stored the click does nothing.
            var store_url = activity.GMMKV.decodeString("game_store_url")
            if (store_url != null) {
                val uri = Uri.parse(store_url)
                val uriBuilder = uri.buildUpon()
                // The token is added to any query parameters the stored URL already has rather
                // than replacing them.
                val appendedUri =
                    uriBuilder.appendQueryParameter("token", sessionToken)
                        .build()

                val intent = Intent(activity, WebPage::class.java)
                intent.putExtra("url", appendedUri.toString())
                activity.startActivity(intent)
            }
        }

        // Offers Section
        val offer_section_btn = findViewById<ImageButton>(R.id.offer_section_btn)
        offer_section_btn.setOnClickListener {
            // Same flow as the store button, using the key getGameServers fills from offer_url.
            var offer_url = activity.GMMKV.decodeString("game_offer_url")
            if (offer_url != null) {
                val uri = Uri.parse(offer_url)
                val uriBuilder = uri.buildUpon()
                val appendedUri =
                    uriBuilder.appendQueryParameter("token", sessionToken)
                        .build()

                val intent = Intent(activity, WebPage::class.java)
                intent.putExtra("url", appendedUri.toString())
                activity.startActivity(intent)
            }
        }

        /**
         * Without a game_id extra nothing is fetched and the screen keeps its initial layout.
         */
        if (game_id != null) {
            getGameServers(game_id)
        }
    }

    /**
     * Used as the fallback that getDownloadedImage returns when the download throws before
     * producing a bitmap.
     */
    fun createEmptyBitmap(width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Returns a cached icon from the media directory, or downloads it and blocks until the worker
     * ends. The link must contain "uploads/": the part after it names both the remote path and the
     * cache file, and without it the split index throws.
     */
    fun getDownloadedImage(link: String): Bitmap? {
        var mImage: Bitmap? = createEmptyBitmap(66,66)

        val fileName_full = link.split("uploads/")[1]
        // getBaseName drops directories and extension, so a link ending in uploads/games/icon.jpg
        // is cached as icon.png directly in the media directory.
        val fileName = FilenameUtils.getBaseName(fileName_full)
        val imgFile = File(MainUtils.getMediaPath(this) + "/" + fileName + ".png")
        if (imgFile.exists()) {
            // Cache hit: the bitmap is decoded straight from disk with no network work.
            return BitmapFactory.decodeFile(imgFile.absolutePath)!!
        }else{
            // Blocks the calling thread until the worker counts down, so the method returns only
            // after the download finished or failed. Its callers run it off the main thread.
            val latch = CountDownLatch(1)
            // The remote path keeps the subdirectories and extension that the cache file name
            // drops.
            val mWebPath = "https://www.media-host.example/uploads/" + fileName_full
            val myExecutor = Executors.newSingleThreadExecutor()
            val myHandler = Handler(Looper.getMainLooper())
            val activity = this
            // If mLoad throws, mImage keeps the 66x66 blank bitmap, which is then what the caller
            // receives.
            myExecutor.execute {
                try {
                    mImage = MainUtils.mLoad(activity,mWebPath)
                    // The save is only posted, so it may run after this method has already
                    // returned; the returned bitmap does not depend on it.
                    myHandler.post {
                        // A 1x1 result is treated as a failed load and is not cached, so the next
                        // call downloads again. Saving runs on the main looper.
                        if(mImage != null && mImage?.height != 1 && mImage?.width != 1){
                            MainUtils.mSaveMediaToStorage(activity,fileName, mImage!!)
                            android.util.Log.e("com.lorvirio.lorvirio", "2")
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("com.lorvirio.lorvirio", e.toString())
                } finally {
                    android.util.Log.e("com.lorvirio.lorvirio", "3")
                    // Counting down in finally releases the waiting caller whether the load
                    // succeeded or threw.
                    latch.countDown()
                }
            }
            // shutdown lets the single worker finish its task and then ends the executor thread,
            // so each call leaves no idle thread behind.
            myExecutor.shutdown()
            latch.await()
            return mImage
        }
    }

    /**
     * Fills the header with the game's title and icon; getGameServers calls it on the UI thread.
     */
    private fun setGameInfoUI(gameTitle: String, iconLink: String) {
        // Set game title
        val titleTextView = findViewById<TextView>(R.id.current_game_info_title)
        titleTextView.text = gameTitle

        // Load game icon off the main thread, as an uncached one is downloaded first
        val iconImageView = findViewById<ImageView>(R.id.current_game_info_icon)
        Thread {
            val mImage = getDownloadedImage(iconLink)
            // The bitmap is set through runOnUiThread because views may only be changed on the UI
            // thread.
            runOnUiThread { iconImageView.setImageBitmap(mImage) }
        }.start()
    }

    /**
     * Builds the category and server views from the JSON stored under current_game_servers, so
     * getGameServers must have saved it first; game_id is only passed through to the result
     * intent. It must run on the UI thread since it inflates and adds views. Any exception ends
     * the whole loop, leaving the groups already added on screen.
     */
    fun addServersToUiList(game_id:String) {
        try {
            // Parse JSON data from GMMKV
            val gameServersJson = GMMKV?.decodeString("current_game_servers")
            if (!gameServersJson.isNullOrEmpty()) {
                val gson = Gson()
                val listType = object : TypeToken<List<GameServerCategory>>() {}.type
                // The TypeToken keeps the generic List type available at runtime, so Gson maps the
                // JSON array straight to GameServerCategory objects.
                val gameServers: List<GameServerCategory> = gson.fromJson(gameServersJson, listType)

                // Process each category in the parsed list
                for (category in gameServers) {
                    // Check if category has servers, if not skip
                    if (category.servers.size == 0) {
                       continue
                    }

                    // The same container is looked up for every category, and groups are appended
                    // in the order the API returned them.
                    val container = findViewById<LinearLayout>(R.id.container_game_server_category)

                    // Create a new group view for each category
                    val gameServerGroupView = LayoutInflater.from(this).inflate(R.layout.game_server_group, container, false)

                    // Set category title and description
                    gameServerGroupView.findViewById<TextView>(R.id.game_server_title).text = category.display_name
                    gameServerGroupView.findViewById<TextView>(R.id.game_server_description).text = category.description

                    // Set subtitle visibility
                    if (!category.subtitle.isNullOrEmpty()) {
                        gameServerGroupView.findViewById<ConstraintLayout>(R.id.server_group_subtitle).visibility = View.VISIBLE
                        gameServerGroupView.findViewById<TextView>(R.id.server_group_subtitle_text).text = category.subtitle
                    } else {
                        gameServerGroupView.findViewById<ConstraintLayout>(R.id.server_group_subtitle).visibility = View.GONE
                    }

                    // Set icon
                    val iconView = gameServerGroupView.findViewById<ImageView>(R.id.game_server_icon)
                    // A category icon that is not cached yet is downloaded off the main thread.
                    Thread {
                        try {
                            // Each category icon uses the same cache-or-download path as the game
                            // icon; the try keeps a failing icon_path from ending the thread with
                            // an uncaught exception.
                            val icon = getDownloadedImage(category.icon_path)
                            runOnUiThread { iconView.setImageBitmap(icon) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.start()

                    val activity = this

                    // Add individual servers to the group
                    for (server in category.servers) {
                        // Looked up inside the server loop, but it is the same list view of the
                        // current group each time.
                        val list_game_server = gameServerGroupView.findViewById<LinearLayout>(R.id.list_game_server)
                        val gameServerView = LayoutInflater.from(this).inflate(R.layout.game_server_item, list_game_server, false)

                        // Set server details
                        gameServerView.findViewById<TextView>(R.id.game_server_item_title).text = server.display_name
                        val ping_item = gameServerView.findViewById<TextView>(R.id.game_server_item_ping)
                        // Placeholder shown until the ping thread posts its first value.
                        ping_item.text="~ ms"
                        val ping_item_icon = gameServerView.findViewById<ImageView>(R.id.game_server_item_ping_icon)
                        ping_item_icon.setImageResource(R.drawable.ping_low_0)

                        // ping_range is text of the form min-max; when it holds a dash, pings are
                        // simulated within it instead of measured. ping_sum is a signed offset
                        // added to each value.
                        val ping_range = server.ping_range
                        var ping_sum = server.ping_sum
                        // ping_url may carry one URL or a JSON array of URLs as text; both become
                        // a list so the ping thread can try each one. Bracketed text that fails to
                        // parse is kept as a single URL.
                        val pingUrls = when (val pingUrl: Any = server.ping_url) {
                            is String -> {
                                if (pingUrl.startsWith("[") && pingUrl.endsWith("]")) {
                                    try {
                                        // Example: ["a","b"] gives the two entries a and b, each
                                        // element's content taken as plain text.
                                        Json.parseToJsonElement(pingUrl).jsonArray.map { it.jsonPrimitive.content }
                                    } catch (e: Exception) {
                                        // Handle parsing exceptions
                                        listOf(pingUrl) // Fallback to single string as a list
                                    }
                                } else {
                                    listOf(pingUrl) // Treat as a regular single string
                                }
                            }
                            is List<*> -> {
                                pingUrl as? List<String> ?: emptyList() // Cast to List<String> if possible
                            }
                            else -> emptyList() // Return empty list for unsupported types
                        }

                        // Get ping range range_min and range_max
                        Thread {
                            // Starts high so the first usable value replaces it; afterwards only a
                            // lower value updates the row, so the label shows the best value over
                            // all URLs.
                            var current_min_ping = 5000
                            for (ping_url in pingUrls) {
                                var ping_=0
                                // A range with a dash selects simulation: one second is waited per
                                // URL, then a whole number from min to max inclusive is drawn, so
                                // 40-60 yields 40 to 60.
                                if(ping_range!=""&&ping_range!="null"&&ping_range!=null&&ping_range.contains("-")) {
                                    try {
                                        Thread.sleep(1000)
                                        // A range that does not split into two integers breaks out
                                        // of the loop, leaving the placeholder if no value was
                                        // shown yet.
                                        var range_min = ping_range.split("-")[0].toInt()
                                        var range_max = ping_range.split("-")[1].toInt()
                                        ping_=Random.nextInt(range_min, range_max + 1)
                                    } catch (e: Exception) {
                                        break
                                    }
                                }else{
                                    try {
                                        // Real measurement through Utils.getPing; a thrown error
                                        // or a result of 0 ends the loop for this server, so the
                                        // remaining URLs are not tried.
                                        ping_ = Utils.getPing(ping_url)
                                    } catch (e: Exception) {
                                        break
                                    }
                                    if(ping_ == 0) {
                                        break
                                    }
                                }

                                // Example: a value of 80 with ping_sum "-15" becomes 65, and with
                                // "+10" or "10" becomes 90. The offset applies to simulated and
                                // measured values alike.
                                if(ping_sum!=""&&ping_sum!="null"&&ping_sum!=null){
                                    if(ping_sum.contains("-")){
                                        val temp_ping=ping_sum.replace("-","")
                                        ping_ -= temp_ping.toInt()
                                    }else{
                                        val temp_ping=ping_sum.replace("+","")
                                        ping_ += temp_ping.toInt()
                                    }
                                }

                                if (ping_ < current_min_ping) {
                                    current_min_ping = ping_
                                    // Posted to the UI thread because this block runs on the ping
                                    // worker and may not change views directly.
                                    runOnUiThread {
                                        ping_item.text = "$current_min_ping ms"

                                        // Icon buckets: up to 70 ms gives level 1, up to 100 level
                                        // 2, up to 200 level 3, and anything higher level 4; for
                                        // example 65 ms shows ping_low_1 and 150 ms shows
                                        // ping_low_3.
                                        if (current_min_ping <= 70) {
                                            ping_item_icon.setImageResource(R.drawable.ping_low_1)
                                        } else if (current_min_ping <= 100) {
                                            ping_item_icon.setImageResource(R.drawable.ping_low_2)
                                        } else if (current_min_ping <= 200) {
                                            ping_item_icon.setImageResource(R.drawable.ping_low_3)
                                        } else if (current_min_ping <= 300) {
                                            ping_item_icon.setImageResource(R.drawable.ping_low_4)
                                        } else {
                                            // For pings beyond 300 ms, keep the highest icon
                                            ping_item_icon.setImageResource(R.drawable.ping_low_4)
                                        }
                                    }
                                }
                            }
                        }.start()

                        // Plain selection: records the server in MMKV, then returns game_id and
                        // server_id, without ip_key, and closes this screen.
                        val select_server_item = fun() {
                            activity.GMMKV?.encode("current_server_id", server.id)
                            // The stored title joins server and category names, for example
                            // "Server A - Group B".
                            activity.GMMKV?.encode("current_server_title", server.display_name + " - "+ category.display_name)
                            activity.GMMKV?.encode("current_server_icon_url", category.icon_path)

                            // Return the selected server to the caller
                            val resultIntent = Intent()
                            resultIntent.putExtra("game_id", game_id)
                            resultIntent.putExtra("server_id", server.id.toString())
                            setResult(RESULT_SERVER_SELECTED, resultIntent)

                            finish()
                        }

                        // Only servers whose select_ip_status is exactly "active" get the IP
                        // button; any other value hides it.
                        if (server.select_ip_status == "active") {
                            val select_server_ip = fun() {
                                activity.GMMKV?.encode("current_server_id", server.id)
                                activity.GMMKV?.encode("current_server_title", server.display_name + " - "+ category.display_name)
                                activity.GMMKV?.encode("current_server_icon_url", category.icon_path)

                                // The choice made in ListProxyServers comes back through
                                // startForResult, which forwards ip_key as well.
                                val intent = Intent().setClass(activity, ListProxyServers::class.java)
                                    .putExtra("game_id", game_id)
                                    .putExtra("server_id", server.id.toString())
                                startForResult.launch(intent)
                            }

                            val selectServerIpButton = gameServerView.findViewById<ImageView>(R.id.select_ip_server_btn)
                            selectServerIpButton.setOnClickListener {
                                select_server_ip()
                            }
                            selectServerIpButton.visibility = View.VISIBLE
                        } else {
                            gameServerView.findViewById<ImageView>(R.id.select_ip_server_btn).visibility = View.GONE
                        }

                        // The button and the whole row run the same selection, so a tap anywhere
                        // on the row picks the server.
                        gameServerView.findViewById<Button>(R.id.select_server_btn).setOnClickListener{
                            select_server_item()
                        }
                        gameServerView.setOnClickListener{
                            select_server_item()
                        }
                        list_game_server.addView(gameServerView)
                    }

                    container.addView(gameServerGroupView)
                }
            } else {
                println("No game servers data available.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the list_servers entry by writing an empty string; getGameServers calls it on the UI
     * thread before each fetch.
     */
    fun removeServer_ServersList() {
        GMMKV?.encode("list_servers", "")
    }

    /**
     * Runs the whole fetch on a new thread so the network call stays off the UI thread, and posts
     * every view change with runOnUiThread. With wait=true the caller blocks in join until the
     * thread ends; onCreate uses the default false.
     */
    private fun getGameServers(game_id: String,wait:Boolean=false){
        var activity = this
        var thread = Thread {
            try {

                // IPv6 reachability is probed on its own thread and stored under ipv6_support;
                // nothing here waits for it.
                Thread {
                    activity.GMMKV.encode(
                        "ipv6_support",
                        Utils.IsIPv6Reachable()
                    )
                }.start()

                runOnUiThread {
                    findViewById<FrameLayout>(R.id.list_servers_loading).visibility = View.VISIBLE
                }

                activity.runOnUiThread {
                    removeServer_ServersList()
                }

                // Blocking authenticated GET of the game's servers, with game_id appended as the
                // last path segment; a body that is not a JSON object throws and lands in the
                // catch below.
                val response = JSONObject(
                    MainUtils.getRequestAuth(
                        activity,
                        Urls.baseApiUrl("/get-game-servers") + "/" + game_id
                    )
                )

                if(response.get("status").toString() == "success"){
                    val game_info = response.getJSONObject("game_info")
                    // Both values are saved before addServersToUiList is posted, because that
                    // method reads current_game_servers from MMKV instead of receiving the data.
                    activity.GMMKV?.encode("current_game_info", game_info.toString())
                    activity.GMMKV?.encode("current_game_servers", response.get("game_servers").toString())

                    runOnUiThread {
                        setGameInfoUI(
                            game_info.getString("game_display_name"),
                            game_info.getString("game_icon")
                        )
                    }

                    // Reading back through JSONArray and encoding again stores the list in
                    // JSONArray's own formatting; a missing key would yield "[]".
                    var game_servers = JSONArray(activity.GMMKV.getString("current_game_servers","[]"))

                    GMMKV?.encode("current_game_servers", game_servers.toString())
                    activity.GMMKV?.encode("current_game_icon_url", game_info.getString("game_icon"))
                    activity.runOnUiThread {
                        findViewById<FrameLayout>(R.id.list_servers_loading).visibility = View.GONE
                    }

                    // A present, non-null store_url shows the button and saves the URL its click
                    // listener reads; otherwise the button is hidden and the key is left as it
                    // was.
                    if (response.has("store_url")&& !response.isNull("store_url")) {
                        activity.runOnUiThread {
                            findViewById<ImageButton>(R.id.store_btn).visibility = View.VISIBLE
                        }
                        activity.GMMKV.encode("game_store_url", response.getString("store_url"))
                    } else {
                        activity.runOnUiThread {
                            findViewById<ImageButton>(R.id.store_btn).visibility = View.GONE
                        }
                    }
                    // Offers Section
                    if (response.has("offer_url")&& !response.isNull("offer_url")) {
                        activity.runOnUiThread {
                            findViewById<ImageButton>(R.id.offer_section_btn).visibility = View.VISIBLE
                        }
                        activity.GMMKV.encode("game_offer_url", response.getString("offer_url"))
                    } else {
                        activity.runOnUiThread {
                            findViewById<ImageButton>(R.id.offer_section_btn).visibility = View.GONE
                        }
                    }
                    // offer_text is read inside the posted block, which runs later on the UI
                    // thread against the same response object.
                    if (response.has("offer_text")&& !response.isNull("offer_text")) {
                        activity.runOnUiThread {
                            findViewById<FrameLayout>(R.id.offer_section).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.offer_section_text).text = response.getString("offer_text")
                        }
                    } else {
                        activity.runOnUiThread {
                            findViewById<FrameLayout>(R.id.offer_section).visibility = View.GONE
                        }
                    }

                    // Posted last, so the list is built after the header, loader and button
                    // updates queued before it on the UI thread.
                    runOnUiThread {
                        addServersToUiList(game_id)
                    }
                } else {
                    activity.runOnUiThread {
                        findViewById<FrameLayout>(R.id.list_servers_loading).visibility = View.GONE
                    }
                    // Codes -3 and -5 clear the session token in both SharedPreferences and MMKV
                    // and open LoginActivity; this screen is not finished and stays beneath it.
                    if(response.has("code") && (response.get("code").toString() == "-3" || response.get("code").toString() == "-5")){
                        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putString("session_token", "")
                        activity.GMMKV.encode("user_session_token", "")
                        editor.apply()
                        activity.startActivity(Intent().setClass(activity, LoginActivity::class.java))
                    }

                    // A server message is shown as a toast in every failure case, including the
                    // login codes above.
                    if(response.has("msg")) {
                        runOnUiThread {
                            Utils.toast(
                                activity,
                                response.get("msg").toString()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Network, JSON and missing-key errors all end here: the loader is hidden and a
                // generic error toast is shown.
                System.out.print(e)
                activity.runOnUiThread {
                    findViewById<FrameLayout>(R.id.list_servers_loading).visibility = View.GONE
                    Utils.toast(activity, R.string.an_error_has_occurred)
                }
            }
        }
        thread.start() // Start the thread

        if(wait==true) {
            thread.join() // Wait for the thread to finish
        }
    }
}
