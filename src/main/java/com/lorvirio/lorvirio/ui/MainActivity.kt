/*
 * Runs the main screen. On create it wipes the MMKV store, writes the device id, storage paths and
 * reset flags, and starts background work that loads the game grid, checks the session and forced
 * updates, and binds the service connection. Tapping a game card opens a server list for a result,
 * and the chosen game and server drive getServerConfig. That method fetches and stores the server
 * config, with retries, and then starts the service, after an optional ad delay. startService goes
 * through the notification, fine-location and VPN permission launchers, and each granted launcher
 * calls startService again. Service callbacks post status, alerts and log lines, and announcement
 * lines rotate in a scrolling subtitle on a coroutine scope that onDestroy cancels.
 */
package com.lorvirio.lorvirio.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lorvirio.lorvirio.AppConfig
import com.lorvirio.lorvirio.Application
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.bg.BoxService
import com.lorvirio.lorvirio.bg.ServiceConnection
import com.lorvirio.lorvirio.bg.ServiceNotification
import com.lorvirio.lorvirio.constant.Alert
import com.lorvirio.lorvirio.constant.Status
import com.lorvirio.lorvirio.database.Profile
import com.lorvirio.lorvirio.database.ProfileManager
import com.lorvirio.lorvirio.database.Settings
import com.lorvirio.lorvirio.database.TypedProfile
import com.lorvirio.lorvirio.databinding.ActivityMainBinding
import com.lorvirio.lorvirio.ktx.errorDialogBuilder
import com.lorvirio.lorvirio.ui.shared.AbstractActivity
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.MainUtils.flushEndpoints
import com.lorvirio.lorvirio.util.MainUtils.getRequestAuth
import com.lorvirio.lorvirio.util.MainUtils.handelCrashReport
import com.lorvirio.lorvirio.util.Utils.getDeviceId
import com.lorvirio.lorvirio.util.Utils.toast
import com.lorvirio.libbox.ImportRemoteProfile
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.ProfileContent
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Takes service callbacks through ServiceConnection.Callback. Most UI helpers post their view work
 * with runOnUiThread, so worker threads can call them.
 */
class MainActivity : AbstractActivity(), ServiceConnection.Callback {
    companion object {
        /**
         * Result code that the server-list screen returns. startForResult acts on it and ignores
         * every other code.
         */
        const val RESULT_SERVER_SELECTED = 1001
        const val RESULT_SERVER_IP_SELECTED = 1002
    }

    /**
     * Default MMKV instance that holds this screen's shared state under string keys, such as
     * device_id, list_games and current_config. onCreate clears every key first, so values only
     * last for the current launch of this activity.
     */
    private var GMMKV: MMKV = MMKV.defaultMMKV()
    private lateinit var binding: ActivityMainBinding
    private lateinit var scrollingSubtitle_TextView: TextView
    private lateinit var scrollingSubtitleThread: scrollingSubtitle_thread
    /**
     * Index into scrollingSubtitle_textLines. displayNextLine advances it modulo the array size,
     * so it wraps back to 0 after the last announcement.
     */
    private var scrollingSubtitle_currentLine = 0
    /**
     * Binds with this activity as the callback. loadServiceStatus connects it and onDestroy
     * disconnects it.
     */
    private val connection = ServiceConnection(this, this)
    /**
     * Called with true when the whole log list changed (resume, reset) and with false when one
     * line was appended.
     */
    private var logCallback: ((Boolean) -> Unit)? = null
    /**
     * Service log lines, oldest first. onServiceWriteLog trims this list only while paused; while
     * visible it grows without a cap.
     */
    private val logList = LinkedList<String>()
    /**
     * Set by onPause and cleared by onResume. It decides whether logs are trimmed and whether
     * logCallback fires.
     */
    private var paused = false

    fun getGMMKV(): MMKV {
        return GMMKV
    }

    fun setGMMKV(GMMKV_: MMKV): Unit {
        GMMKV = GMMKV_
    }

    fun getLogList(): LinkedList<String> {
        return logList;
    }

    fun getLogCallback(): ((Boolean) -> Unit)? {
        return logCallback;
    }

    fun setLogCallback(logCallback_: ((Boolean) -> Unit)?): Unit {
        logCallback = logCallback_
    }

    /**
     * Starts as Stopped. onServiceStatusChanged updates it with postValue, so the status can come
     * from any thread. The observer in loadServiceStatus reacts to it on the main thread.
     */
    private val serviceStatus = MutableLiveData(Status.Stopped)
    /**
     * Null until onCreateOptionsMenu has run.
     */
    internal var HomeMenu: Menu? = null
    /**
     * Stays empty until getGames receives the first non-empty announcements. Empty means the
     * subtitle rotation has not started and displayNextLine returns at once.
     */
    private var scrollingSubtitle_textLines: Array<String> = arrayOf()
    /**
     * Main-thread scope for the subtitle loop. onDestroy cancels its Job, and that ends the
     * pending delays in displayNextLine.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    fun getServiceStatus(): MutableLiveData<Status> {
        return serviceStatus;
    }

    /**
     * Handles the server-list result. Only RESULT_SERVER_SELECTED with both server_id and game_id
     * present leads to a config fetch. A missing ip_key is sent as an empty string.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_SERVER_SELECTED) {
                // Handle the result here
                val intent = result.data
                val server_id = intent?.getStringExtra("server_id")
                val game_id = intent?.getStringExtra("game_id")
                val ip_key = intent?.getStringExtra("ip_key") ?: ""

                if (server_id != null && game_id != null) {
                    // getServerConfig runs on a plain thread. It posts its UI changes itself and
                    // starts more threads for the network work.
                    val thread = Thread {
                        getServerConfig(game_id, server_id, ip_key)
                    }
                    thread.start()
                }
            }
        }

    /**
     * Lets other screens' code launch intents whose result comes back to the handler above.
     */
    fun getStartForResult(): ActivityResultLauncher<Intent> {
        return startForResult
    }

    /**
     * Notification permission: on grant, startService runs again from the start. On denial, the
     * matching alert dialog is shown.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { permission ->
        if (permission) {
            startService()
        } else {
            onServiceAlert(Alert.RequestNotificationPermission, null)
        }
    }

    /**
     * Fine location: startService restarts with the skip flag whatever the user answers. This way
     * the location check cannot ask again in a loop.
     */
    private val fineLocationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        startService(true)
    }

    /**
     * VPN consent: on RESULT_OK, startService runs again, and prepare then finds no consent intent
     * and lets the start go ahead.
     */
    private val prepareLauncher = registerForActivityResult(
        PrepareService()
    ) { permission ->
        if (permission) {
            startService()
        } else {
            onServiceAlert(Alert.RequestVPNPermission, null)
        }
    }

    /**
     * Passes the intent from VpnService.prepare through unchanged and reports true only for
     * Activity.RESULT_OK.
     */
    private class PrepareService : ActivityResultContract<Intent, Boolean>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return resultCode == Activity.RESULT_OK
        }
    }

    /**
     * Registered in onCreate, then unregistered and nulled in onDestroy, so it is unregistered at
     * most once.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // <Set> Flush values and set device id
        GMMKV.clearAll()
        // clearAll above removes every key from the previous launch, so the device id and all the
        // keys below must be written after it.
        GMMKV.encode("device_id", getDeviceId(this))

        // Detect internet connection
        // Detect lost internet
        connectivityReceiver = ConnectivityReceiver()
        // Each system connectivity-change broadcast triggers internetConnection, which probes the
        // DNS server and opens the no-internet screen on failure.
        registerReceiver(
            connectivityReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )

        binding = ActivityMainBinding.inflate(layoutInflater)
        // The content view must be set before the findViewById calls below, starting with
        // showMainLoadingPage.
        setContentView(binding.root)

        // initDir writes the libs and settings paths into MMKV. flushSessionAndUpdate later reads
        // current_setting_libs_dir to find the version file.
        initDir()
        
        // Reset cached flags
        GMMKV.encode("ipv6_support", false)
        // With this flag false, flushSessionAndUpdate opens the library download screen whenever
        // the server version differs from the local one.
        GMMKV.encode("update_checked_lib", false)
        supportActionBar?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.dark_2))

        // Initialize Logs
        GMMKV.encode("logs", MainUtils.getLogsPath(this))

        // Initialize Assets Dir
        GMMKV.encode("current_dir_assets", MainUtils.getBasePath(this))

        // Initialize main loading page
        var msg = getString(R.string.please_wait)
        // HideMainLoadingRunnable hides this overlay again in the failure branch of
        // loadMainPageData.
        showMainLoadingPage(msg)

        // Load Main Page Data
        val thread = Thread {
            // The thread only schedules the work. lifecycleScope dispatches the coroutine on the
            // main thread, and loadMainPageData switches to IO itself for the game loading.
            lifecycleScope.launch {
                loadMainPageData(this@MainActivity)
            }
        }
        thread.start()

        // Stop any running service
        stop_service()

        // Reset public IP
        GMMKV.encode("my_public_ip", "")

        // Pre-start
        val thread2 = Thread {
            // LiveData.observe has to be called on the main thread, which is why this goes through
            // lifecycleScope and not straight from the worker thread.
            lifecycleScope.launch {
                loadServiceStatus(this@MainActivity)
            }
        }

        thread2.start()

        // Event Listeners
        findViewById<FloatingActionButton>(R.id.service_action_btn)
            .setOnClickListener {
                // In this listener the action button only stops the service. Starting goes through
                // a game card and the server list.
                stop_service()
            }

        // <Set> Report latest Core crash
        FlushAndReportCoreCrash()

        // <set> Scrolling subtitle
        scrollingSubtitle_TextView = findViewById<TextView>(R.id.scrollingSubtitleTextView)
        // Only created here. getGames starts it the first time announcements arrive, and a Thread
        // can be started only once.
        this.scrollingSubtitleThread = scrollingSubtitle_thread(this)

        // <set> Flush endpoints
        flushEndpoints()

        // session check

        val token = getSharedPreferences(
            "AppPrefs",
            MODE_PRIVATE
        ).getString("session_token", "") ?: ""

        // Runs on a worker thread because checkForceUpdate and the session reload block on backend
        // requests.
        Thread {
            onCreateSessionCheck(this, token)
        }.start()

        // A link or profile file that starts the app is handled as one sent to the running app.
        if (savedInstanceState == null) onNewIntent(intent)
    }

    /**
     * Resets the connect controls, then stops if a forced update was opened. Otherwise it stores
     * the token and either sends the user to log in or reloads the session data on another thread.
     */
    private fun onCreateSessionCheck(activity: MainActivity, token: String): Unit {
        activity.runOnUiThread {
            activity.resetServiceControl()
        }
        resetServiceControl()

        // A forced update ends the flow here: the token is not stored, no login screen opens and
        // no games reload.
        if (checkForceUpdate(true) == true) {
            return;
        }

        // Mirrors the preferences token into MMKV, even when it is empty.
        GMMKV.encode("user_session_token", token)

        if (token.isEmpty()) {
            startActivity(
                Intent().setClass(
                    this,
                    LoginActivity::class.java
                )
            )
            return
        }

        Thread {
            flushSessionAndUpdate(this)
        }.start()
    }

    /**
     * Shows the loading state for the game list, runs the two location steps in order and then
     * loads the games on the IO dispatcher. Any exception is reported, and the user sees a toast
     * and the overlay is hidden.
     */
    private suspend fun loadMainPageData(activity: MainActivity) {
        activity.runOnUiThread(ShowGettingGamesRunnable(activity))
        try {
            saveUserLocationAtCreate(activity)
            fetchUserLocationBeforeVpnAtCreate(activity)
            withContext(Dispatchers.IO) {
                GamesLoadedRunnable(activity).run()
            }
        } catch (e: Exception) {
            // This branch hides the loading overlay itself, because a failed load would otherwise
            // leave it covering the screen.
            handelCrashReport(activity, e)
            activity.runOnUiThread(ToastGamesFailedRunnable(activity))
            activity.runOnUiThread(HideMainLoadingRunnable(activity))
        }
    }

    /**
     * Binds the service connection, and each time the service has started, binds again and loads
     * the games through it.
     */
    private fun loadServiceStatus(activity: MainActivity) {
        // Keeps the last status seen, so only a change into Started triggers a reconnect. Started
        // to Started does nothing. The observer first receives the current value, which is Stopped
        // at start.
        var lastStatus = serviceStatus.value
        serviceStatus.observe(activity) { status ->
            if (status == Status.Started && lastStatus != Status.Started) {
                // Reconnects on a new thread so the observer on the main thread does not block.
                Thread(ReconnectRunnable(activity)).start()
            }
            lastStatus = status
        }
        // Connects after the observer is registered, so the first status the service posts is not
        // missed.
        connection.connect()
    }

    /**
     * Loads the session's games again, then checks the core library against the version that
     * download_libs wrote, and downloads it when they differ.
     */
    private fun flushSessionAndUpdate(activity: MainActivity) {
        // The old list is gone before the new one loads, so the removal can't clear the new one.
        val removed = CountDownLatch(1)
        activity.runOnUiThread {
            RemoveGamesRunnable(activity).run()
            removed.countDown()
        }
        removed.await()
        // Waits for the list request (wait = true). Passing withAuth = false means an expired
        // session there only clears the token. The login screen is then opened by the update check
        // below, for codes -3 and -5.
        activity.getGames(true, false)
        try {
            val response = JSONObject(getRequestAuth(activity, Urls.baseApiUrl(Urls.checkUpdateLibUrl)))
            if (response.get("status").toString() == "success") {
                // A missing version file counts as version "", so any version from the server
                // differs and the download is offered.
                val versionFile = File(GMMKV.decodeString("current_setting_libs_dir"), "lgc_version")
                val version = if (versionFile.exists()) versionFile.readText() else ""
                // For example, server "1.4" and file "1.3" with update_checked_lib false opens
                // download_libs, and the whole response is passed as the "response" extra.
                if (response.get("version").toString() != version && !GMMKV.decodeBool("update_checked_lib")) {
                    activity.startActivity(
                        Intent(activity, download_libs::class.java).putExtra("response", response.toString())
                    )
                }
            } else {
                // Codes -3 and -5 mean the session is no longer valid here, and the user is sent
                // back to the login screen.
                if (response.has("code") && (response.get("code").toString() == "-3" || response.get("code").toString() == "-5")) {
                    activity.runOnUiThread(StartLoginRunnable(activity))
                }
                if (response.has("msg")) {
                    activity.runOnUiThread(ToastResponseRunnable(activity, response))
                }
            }
        } catch (e: Exception) {
            handelCrashReport(activity, e)
        }
    }

    /**
     * Runs the crash report synchronously on the calling thread. FlushAndReportCoreCrash is the
     * variant that moves it onto a new thread.
     */
    private fun reportCoreCrash() {
        FlushAndReportCoreCrashRunnable().run()
    }

    private suspend fun fetchServerConfig(activity: MainActivity) {
        saveUserLocationAtServerConfig(activity)
    }

    /**
     * delay is in milliseconds. getServerConfig passes s_delay seconds times 1000.
     */
    private suspend fun delayAndStartService(delay: Long, activity: MainActivity) {
        startServiceAfterDelay(activity, delay)
    }

    private fun startServiceAfterAds(activity: MainActivity) {
        startServiceNow(activity)
    }

    fun reportImportFailure(throwable: Throwable) {
        showErrorDialog(this, throwable)
    }

    /**
     * Starts the core crash report on its own thread so onCreate does not wait for it.
     */
    fun FlushAndReportCoreCrash(): Unit {
        Thread {
            reportCoreCrash()
        }.start()
    }

    /**
     * run calls displayNextLine once and returns, because the rotation itself continues in
     * coroutines on scope. The thread therefore ends right after the first line is scheduled.
     */
    inner class scrollingSubtitle_thread(private val activity: MainActivity) : Thread() {
        @Volatile
        private var running = false

        fun stopThread() {
            running = false
        }

        override fun run() {
            // The volatile flag makes a second run call on this object return without scheduling
            // another rotation.
            if (running) return
            running = true

            activity.displayNextLine()
        }
    }

    /**
     * Runs on GlobalScope, so the probe is not cancelled when the activity is destroyed.
     */
    private fun internetConnection() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val socket = Socket()
                // This check is a TCP connect to the DNS server's address on port 53 with a 1500 ms
                // timeout. Any IOException opens the InternetConnection screen.
                socket.connect(InetSocketAddress(AppConfig.dnsServer(), 53), 1500)
                // Closing on success is the only effect of a reachable server: no screen opens and
                // nothing is stored.
                socket.close()
            } catch (e: IOException) {
                // InternetConnection
                val intent = Intent(this@MainActivity, InternetConnection::class.java)
                // Each failed probe starts the InternetConnection screen, so several broadcasts in
                // a row can open it several times.
                startActivity(intent)
                return@launch
            }
        }
    }

    // A BroadcastReceiver to listen for connectivity changes from the OS.
    // It runs a check against a reliable server when the OS reports a change.
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the connectivity action starts a probe. Other intents, or a null intent, are
            // ignored.
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                internetConnection()
            }
        }
    }

    /**
     * Does nothing unless getpubip_status is "active", a value checkForceUpdate stores from
     * gp_status. withDelay waits 500 ms before the request, and saveIp also stores the result in
     * my_public_ip.
     */
    fun updateUserPublicIp(checkip_url: String, withDelay: Boolean = false, saveIp: Boolean = false) {
        if (GMMKV.decodeString("getpubip_status") == "active") {
            runOnUiThread {
                findViewById<TextView>(R.id.my_ip).text = "Loading IP address…"
            }

            Thread {
                if (withDelay) {
                    Thread.sleep(500)
                }

                // A null result becomes "", which the branch below shows as a load failure.
                val ip_port = MainUtils.getPublicIPFromInternet(checkip_url) ?: ""

                runOnUiThread {
                    if (ip_port.isNotEmpty()) {
                        if (saveIp) {
                            GMMKV.encode("my_public_ip", ip_port)
                        }

                        findViewById<TextView>(R.id.my_ip).text = ip_port
                    } else {
                        findViewById<TextView>(R.id.my_ip).text = "Failed to load IP"
                    }
                }
            }.start()
        }
    }

    // <Fetch> Fetch user location details before VPN connection
    fun fetchUserLocationBeforeVPN() {
        // Does blocking HTTP work, so it runs on its own thread with 10-second connect and read
        // timeouts. A non-200 response or a status other than success leaves the pre-connection
        // keys untouched.
        Thread {
            try {
                val url = URL("http://ip-api.com/json/")
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 10000 // 10 seconds
                connection.readTimeout = 10000    // 10 seconds

                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    val response = inputStream.bufferedReader().use { it.readText() }
                    
                    // Store the location data in GMMKV for later use
                    val jsonResponse = JSONObject(response)
                    // getString throws when a key is missing. Keys already written before the
                    // throw stay stored, and the catch below logs and reports the error.
                    if (jsonResponse.getString("status") == "success") {

                        // Get the current location
                        GMMKV.encode("pre_connection_location", response)
                        
                        // Capture public IP address immediately
                        val publicIp = jsonResponse.getString("query")
                        // Overwrites my_public_ip, the same key that stop_service fills through
                        // updateUserPublicIp with saving turned on.
                        GMMKV.encode("my_public_ip", publicIp)

                        // Get the current ISP
                        GMMKV.encode("pre_connection_isp", jsonResponse.getString("isp"))

                        // Get the current organization / ASN
                        GMMKV.encode("pre_connection_as", jsonResponse.getString("as"))
                    }
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error fetching user location: ${e.message}")
                handelCrashReport(this, e)
            }
        }.start()
    }

    /**
     * Returns early when external storage is unavailable. Because onCreate cleared the store
     * before this call, the three path keys then stay unset.
     */
    fun initDir(): Unit {
        if(getExternalFilesDir(null) == null) {
            return
        }

        // Initialize local mediaPath
        MainUtils.initDirectory(MainUtils.getMediaPath(this))

        // Initialize local logs
        MainUtils.initDirectory(MainUtils.getLogsPath(this))

        // Initialize local libs
        MainUtils.initDirectory(MainUtils.getLibsPath(this))

        // Initialize local settings
        MainUtils.initDirectory(MainUtils.getSettingsPath(this))

        // Initialize local libs cache
        GMMKV.encode("current_libs_dir", MainUtils.getLibsPath(this))
        GMMKV.encode("current_native_libs_dir", MainUtils.getNativeLibPath(this))
        GMMKV.encode("current_setting_libs_dir", MainUtils.getSettingsPath(this))
    }

    /**
     * Shows the full-screen loading overlay with the given message.
     */
    fun showMainLoadingPage(msg: String): Unit {
        findViewById<FrameLayout>(R.id.main_activity_loading).visibility =
            View.VISIBLE

        // loading text
        findViewById<TextView>(R.id.login_activity_loading_msg).text = msg
    }

    /**
     * Resets the loading message to a fixed English text, not to the string resource that onCreate
     * uses.
     */
    fun hideMainLoadingPage(): Unit {
        findViewById<FrameLayout>(R.id.main_activity_loading).visibility =
            View.GONE

        // loading text
        findViewById<TextView>(R.id.login_activity_loading_msg).text = "Please wait"
    }

    /**
     * Reads the same preferences token as onCreate. It returns false after starting the login
     * screen and true when a token is present.
     */
    fun checkLogin(): Boolean {
        val token = getSharedPreferences(
            "AppPrefs",
            MODE_PRIVATE
        ).getString("session_token", "") ?: ""

        if (token.isEmpty()) {
            startActivity(
                Intent().setClass(
                    this,
                    LoginActivity::class.java
                )
            )
            return false
        }

        return true
    }

    // <Start> Function to get server config from backend
    fun getServerConfig(game_id: String, server_id: String, ip_key: String): Unit {
        preStartServiceControl()

        val thread2 = Thread {
            lifecycleScope.launch {
                fetchServerConfig(this@MainActivity)
            }
        }

        thread2.start()

        // Counts failed attempts. The check try_index > 3 stops the loop after the fourth failure,
        // and attempts follow each other with no pause.
        var try_index = 0

        val activity = this

        val thread = Thread {
            // Stops any running service before the new config is fetched.
            BoxService.stop()

            var success = false

            while (!success) {
                try {
                    // game_id and ip_key go as key/value params, and server_id is appended to the
                    // path.
                    var params = JSONArray()
                    params.put(JSONObject().put("key", "game_id").put("value", game_id))
                    params.put(JSONObject().put("key", "ip_key").put("value", ip_key))

                    var post_form_res = JSONObject(
                        getRequestAuth(
                            activity,
                            Urls.baseApiUrl("/get-single-server") + "/" + server_id, params
                        )
                    )

                    if ((post_form_res.get("status").toString()) == "success") {
                        // These keys are written before the ad fields are parsed, so they stay
                        // stored even if a later parse throws and the request is retried.
                        GMMKV.encode("current_config", post_form_res.getString("config"))
                        GMMKV.encode("current_game_title", post_form_res.get("game_display_name").toString())
                        GMMKV.encode("connection_session_token", post_form_res.get("conn_token").toString())

                        // check ads status

                        if (post_form_res.get("ads_status").toString().toBoolean()) {
                            GMMKV.encode("ad_url", post_form_res.get("ads_url").toString())
                            // A non-numeric ads_timeout or s_delay throws here, and the catch
                            // counts that as a failed attempt, which repeats the whole request.
                            GMMKV.encode("ad_timeout", post_form_res.get("ads_timeout").toString().toInt())

                            // Converts seconds to milliseconds: for example, s_delay "5" gives
                            // 5000.
                            val startServiceDelay = post_form_res.get("s_delay").toString().toLong() * 1000
                            // The Ads screen opens and the delayed start is scheduled on its own.
                            // The service start does not wait for the ad screen to close.
                            startActivity(Intent().setClass(this, Ads::class.java))


                            GlobalScope.launch {
                                delayAndStartService(startServiceDelay, activity)
                            }
                        } else {
                            GlobalScope.launch {
                                startServiceAfterAds(activity)
                            }
                        }
                    } else {
                        // A non-success status stops the service and resets the controls before
                        // the error code is shown.
                        stop_service()

                        if (post_form_res.has("code")) {
                            // Codes -3 and -5 both show a session-expired toast. A response with
                            // no code shows nothing at all.
                            if (post_form_res.get("code").toString() == "-3") {
                                runOnUiThread {
                                    toast(
                                        activity,
                                        "Session Expired"
                                    )
                                }
                            } else if (post_form_res.get("code").toString() == "-5") {
                                runOnUiThread {
                                    toast(
                                        activity,
                                        "Session Expired"
                                    )
                                }
                            } else if (post_form_res.get("code").toString() == "-7") {
                                runOnUiThread {
                                    toast(
                                        activity,
                                        "Upgrade your account to premium"
                                    )
                                }
                            } else if (post_form_res.get("code").toString() == "-55") {
                                runOnUiThread {
                                    toast(
                                        activity,
                                        post_form_res.get("msg").toString()
                                    )
                                }

                                // go to href_url
                                if (post_form_res.has("href_url")) {
                                    val href_url = post_form_res.get("href_url").toString()

                                    runOnUiThread {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.data = Uri.parse(href_url)
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                if (post_form_res.has("msg")) {
                                    runOnUiThread {
                                        toast(
                                            activity,
                                            post_form_res.get("msg").toString()
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Reached for any parsed response, so error statuses are not retried. Only an
                    // exception skips this line.
                    success = true
                } catch (e: Exception) {
                    handelCrashReport(activity, e)
                    System.out.println(e.toString())
                }

                try_index++

                if (try_index > 3 && !success) {
                    success = true;

                    runOnUiThread {
                        toast(activity, "Error Getting Server")
                    }
                }
            }
        }

        thread.start()
    }

    /**
     * Stops any running service, starts it again through the permission chain and then refreshes
     * the shown IP from getpubip_url after 500 ms, without saving it.
     */
    fun start_service(): Unit {
        if (GMMKV.decodeString("getpubip_status") == "active") {
            runOnUiThread {
                findViewById<TextView>(R.id.my_ip).text = "Loading IP address…"
            }
        }

        BoxService.stop()
        startService()

        val url = GMMKV.decodeString("getpubip_url")

        if (url != null) {
            updateUserPublicIp(url, true, false)
        }
    }

    /**
     * Resets the controls and stops the service at once. After one second it stops again and
     * refreshes the IP from getpubip_ir_url, this time saving it to my_public_ip.
     */
    fun stop_service(): Unit {
        resetServiceControl()

        BoxService.stop()

        if (GMMKV.decodeString("getpubip_status") == "active") {
            runOnUiThread {
                findViewById<TextView>(R.id.my_ip).text = "Loading IP address…"
            }
        }

        val activity = this

        Thread {
            // The second stop runs one second after the first, and only then is the public IP
            // fetched again.
            Thread.sleep(1000)
            BoxService.stop()

            val ir_url = activity.GMMKV.decodeString("getpubip_ir_url")

            if (ir_url != null) {
                updateUserPublicIp(ir_url, true, true)
            }
        }.start()
    }

    /**
     * All view work is posted with runOnUiThread, so worker threads such as the one in
     * getServerConfig can call this directly.
     */
    fun resetServiceControl() {
        runOnUiThread {
            val select_server_name = findViewById<TextView?>(R.id.selected_server_name)
            val select_server_progress_bar = findViewById<ProgressBar?>(R.id.select_server_progress_bar)
            val select_server_image = findViewById<ImageView?>(R.id.select_server_image)
            val none_server_image = findViewById<ImageView>(R.id.none_server_image)

            select_server_name?.text = "Not Connected"
            select_server_progress_bar?.visibility = View.GONE
            select_server_image?.visibility = View.GONE
            none_server_image?.visibility = View.VISIBLE

            none_server_image.setImageResource(R.drawable.layout_fluid)

            findViewById<FloatingActionButton>(R.id.service_action_btn)
                .setImageResource(R.drawable.ic_stat_play)
        }
    }

    /**
     * Shows the connecting state: the progress bar, the "Connecting..." text and the stop icon on
     * the action button.
     */
    fun preStartServiceControl() {
        runOnUiThread {
            val select_server_layout =
                findViewById<ConstraintLayout?>(R.id.select_server_layout)
            val none_server_image =
                findViewById<ImageView?>(R.id.none_server_image)
            val select_server_name =
                findViewById<TextView?>(R.id.selected_server_name)
            val select_server_progress_bar =
                findViewById<ProgressBar?>(R.id.select_server_progress_bar)
            val select_server_image =
                findViewById<ImageView?>(R.id.select_server_image)

            select_server_layout?.visibility = View.VISIBLE
            select_server_name?.text = "Connecting..."
            select_server_progress_bar?.visibility = View.VISIBLE
            select_server_image?.visibility = View.GONE
            none_server_image?.visibility = View.GONE

            findViewById<FloatingActionButton>(R.id.service_action_btn)
                .setImageResource(R.drawable.ic_stop_24)
        }
    }


    /**
     * Shows the connected state, with the server title from MMKV and the game icon in place of the
     * placeholder image.
     */
    fun setServiceControl() {
        runOnUiThread {
            val select_server_name = findViewById<TextView?>(R.id.selected_server_name)
            val select_server_progress_bar = findViewById<ProgressBar?>(R.id.select_server_progress_bar)
            val select_server_image = findViewById<ImageView?>(R.id.select_server_image)
            val none_server_image = findViewById<ImageView?>(R.id.none_server_image)

            select_server_name?.text = GMMKV.getString("current_server_title", "")
            select_server_progress_bar?.visibility = View.GONE
            select_server_image?.visibility = View.VISIBLE
            none_server_image?.visibility = View.GONE

            // get current_game_icon_url and set it to select_server_image; getDownloadedImage
            // may download, so it runs off the main thread
            val current_game_icon_url = GMMKV.getString("current_game_icon_url", "")
            if (current_game_icon_url != null) {
                Thread {
                    val icon = getDownloadedImage(current_game_icon_url)
                    runOnUiThread { findViewById<ImageView>(R.id.select_server_image).setImageBitmap(icon) }
                }.start()
            }
        }
    }

    // <force_update> Handle force update

    fun checkForceUpdate(wait: Boolean = false): Boolean? {
        var result = false
        try {
            var post_form_res =
                JSONObject(getRequestAuth(this, Urls.baseApiUrl("/check-force-update")))

            if (post_form_res.get("status").toString() == "success") {
                // set up getpubip
                if (post_form_res.has("gp_status")) {
                    // These gp_* values control updateUserPublicIp: the status gates it, and the
                    // two URLs feed start_service and stop_service.
                    GMMKV.encode("getpubip_status", post_form_res.get("gp_status").toString())
                }

                if (post_form_res.has("gp_url")) {
                    GMMKV.encode("getpubip_url", post_form_res.get("gp_url").toString())
                }

                if (post_form_res.has("gp_url_ir")) {
                    GMMKV.encode("getpubip_ir_url", post_form_res.get("gp_url_ir").toString())
                }

                // <list_ip_ping>
                if (post_form_res.has("list_ip_ping")) {
                    // A JSON null or an empty array skips the ping analysis. Otherwise the
                    // analysis runs on its own thread, so the update check does not wait for it.
                    if (!post_form_res.isNull("list_ip_ping")) {
                        var list_ip_ping = post_form_res.getJSONArray("list_ip_ping")

                        if (list_ip_ping.length() != 0) {
                            val activity = this

                            val thread = Thread {
                                MainUtils.AnalyzeIpPingList(activity, list_ip_ping)
                            }

                            thread.start()
                        }
                    }
                }

                // "out_app" opens ForceUpdate and "in_app" opens InAppForceUpdate. Any other
                // update_type still returns true but opens no screen.
                if (post_form_res.get("need_update").toString() == "yes") {
                    result = true

                    var update_type = post_form_res.get("update_type").toString()

                    if (update_type == "out_app") {
                        startActivity(
                            Intent(
                                this,
                                ForceUpdate::class.java
                            )
                        )
                    } else if (update_type == "in_app") {
                        startActivity(
                            Intent(
                                this,
                                InAppForceUpdate::class.java
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            handelCrashReport(this, e)
        }
        return result
    }

    // <reset> Remove list games
    fun removeGames_GameList(): Unit {
        GMMKV?.encode("list_games", "")
        findViewById<GridLayout>(R.id.list_games).removeAllViews()
    }

    // <games> avatars
    fun createEmptyBitmap(width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Maps a link to a cached PNG in the media folder. For example, ".../uploads/games/abc.jpg"
     * gives photoName "games/abc.jpg" and the file "<media>/abc.png". A cached file is decoded at
     * once. Otherwise the caller blocks until the download finishes, so callers run this on worker
     * threads.
     */
    fun getDownloadedImage(link: String): Bitmap {
        val photoName =
            link.split("uploads/").toTypedArray()[1]
        val mDisplayName = FilenameUtils.getBaseName(photoName)
        var imgFile = File(MainUtils.getMediaPath(this) + "/$mDisplayName.png")
        val latch = CountDownLatch(1)

        if (imgFile.exists()) {
            return BitmapFactory.decodeFile(imgFile.absolutePath)
        } else {
            val mWebPath = "https://www.media-host.example/uploads/$photoName"
            var mImage = createEmptyBitmap(66, 66)

            val myExecutor = Executors.newSingleThreadExecutor()
            val myHandler = android.os.Handler(Looper.getMainLooper())

            val activity = this

            myExecutor.execute {
                try {
                    mImage = MainUtils.mLoad(activity, mWebPath)

                    myHandler.post {
                        // Skips saving 1×1 images. The save is posted to the main thread, so it
                        // can finish after this method has returned.
                        if (mImage != null && mImage.height != 1 && mImage.width != 1) {
                            MainUtils.mSaveMediaToStorage(
                                activity,
                                mDisplayName,
                                mImage
                            )
                        }
                    }
                } catch (e: Exception) {
                    handelCrashReport(activity, e)
                } finally {
                    latch.countDown()
                }
            }
            // shutdown lets the single queued download finish, after which the executor's thread
            // ends.
            myExecutor.shutdown()

            latch.await()

            // If mLoad threw, mImage still holds the blank 66×66 bitmap, and that is what is
            // returned.
            return mImage
        }
    }

    /**
     * Inflates one game card into this grid and has to run on the main thread. A tap opens
     * ListServersActivity with the game_id, and the selection comes back through startForResult.
     */
    fun GridLayout.addItemToGridLayout(
        game_id: String,
        gameTitle: String,
        icon_url: String,
    ): View {
        val gridLayout = this

        val cardView = LayoutInflater.from(gridLayout.context)
            .inflate(R.layout.game_item, gridLayout, false)

        val activity = this@MainActivity

        cardView.setOnClickListener {
            val intent = Intent(gridLayout.context, ListServersActivity::class.java)
            intent.putExtra("game_id", game_id)

            activity.startForResult.launch(intent)
        }

        val imageView = cardView.findViewById<ImageView>(R.id.header_image)
        val titleView = cardView.findViewById<TextView>(R.id.title)


        // Loads the icon off the main thread, because getDownloadedImage may block for a download.
        val thread2 = Thread {
            val imgBitMap = getDownloadedImage(icon_url);

            runOnUiThread {
                imageView.setImageBitmap(imgBitMap)
            }
        }

        thread2.start()

        titleView.text = gameTitle

        val displayMetrics = gridLayout.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        val cardViewWidthDp = 150
        // Example: 1080 px wide at density 2.625 is about 411 dp, and 411 / 150 gives 2 columns,
        // which is raised to 3. Each column is then 360 px, and the card is 360 minus 52 px of
        // padding, so 308 px wide.
        val numOfColumns = (screenWidthDp / cardViewWidthDp).toInt()
        val columnWidth =
            displayMetrics.widthPixels / if (numOfColumns < 3) 3 else numOfColumns
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            displayMetrics
        ).toInt()
        cardView.layoutParams.width = columnWidth - padding

        // At least three columns, the same floor used for the card width above.
        gridLayout.columnCount = if (numOfColumns < 3) 3 else numOfColumns
        gridLayout.addView(cardView)

        return cardView
    }

    /**
     * Runs on a worker thread, started from getGames. An empty string or "[]" returns before any
     * view changes.
     */
    fun updateGamesUI_GameList(): Unit {
        val listGamesJson = GMMKV.getString("list_games", "[]");

        if (listGamesJson.isNullOrEmpty() || listGamesJson == "[]")
            return


        val gridLayout = findViewById<GridLayout>(R.id.list_games)

        // Posted before the card inserts, and posted runnables run in order on the main thread, so
        // the old cards are cleared before the new ones are added.
        runOnUiThread {
            gridLayout.removeAllViews()
        }

        val listGames = JSONArray(listGamesJson)

        for (i in 0 until listGames.length()) {
            val listGame = listGames.getJSONObject(i)
            val icon_url = listGame.getString("icon")
            val gameTitle = listGame.getString("display_name")
            val game_id = listGame.getString("id")

            try {
                var cardView: View? = null

                runOnUiThread {
                    cardView =
                        gridLayout.addItemToGridLayout(
                            game_id, gameTitle, icon_url
                        )
                }

                val thread2 = Thread {
                    val imgBitMap = getDownloadedImage(icon_url);

                    runOnUiThread {
                        (cardView as? ImageView?)?.setImageBitmap(imgBitMap)
                    }
                }

                thread2.start()
            } catch (e: Exception) {
                handelCrashReport(this, e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches the game list on a new thread and, when wait is true, joins it so the caller blocks
     * until it ends. withAuth decides whether an expired session also opens the login screen.
     */
    fun getGames(wait: Boolean = false, withAuth: Boolean = true): Unit {
        val thread = Thread {
            try {
                runOnUiThread {
                    findViewById<TextView>(R.id.my_ip).text = "Loading"
                }

                runOnUiThread {
                    scrollingSubtitle_TextView?.text = ""
                }

                val post_res =
                    JSONObject(getRequestAuth(this, Urls.baseApiUrl("/get-list-games")))

                if (post_res.get("status").toString() == "success") {
                    // save list games
                    val raw_list_games = post_res.getJSONArray("list_games")
                    // Stored as a JSON string, which updateGamesUI_GameList parses on its own
                    // thread.
                    getGMMKV()?.encode("list_games", raw_list_games.toString())

                    // <announcements>
                    if (post_res.has("announcements")) {
                        if (!post_res.isNull("announcements")) {
                            var announcements = post_res.getJSONArray("announcements")

                            if (announcements.length() != 0) {
                                // Announcements are loaded only once. The subtitle thread can be
                                // started only a single time, so later refreshes with new
                                // announcements leave the first set in place.
                                // Two loads at once check and start it under one lock.
                                synchronized(this) {
                                    if(scrollingSubtitle_textLines.isEmpty()) {
                                        scrollingSubtitle_textLines =
                                            Array(announcements.length()) { announcements.getString(it) }

                                        scrollingSubtitle_currentLine = 0

                                        // The lines are assigned under the same lock before start,
                                        // so a second call finds them non-empty and never starts
                                        // the thread twice.
                                        this.scrollingSubtitleThread.start()
                                        runOnUiThread(ShowSubtitleRunnable(this))

                                        runOnUiThread {
                                            scrollingSubtitle_TextView?.text = ""
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // <check_orders>
                    if (post_res.has("orders_url")) {
                        // Stored for the Orders menu item, which adds the session token to this
                        // URL.
                        if (!post_res.isNull("orders_url")) {
                            runOnUiThread {
                                scrollingSubtitle_TextView?.text = ""
                            }

                            getGMMKV().encode("orders_url", post_res.getString("orders_url"))
                            runOnUiThread(ShowOrdersButtonRunnable(this))
                        }
                    }

                    // Builds the grid on another thread, after the list has been stored in MMKV.
                    val thread3 = Thread {
                        updateGamesUI_GameList()
                    }

                    thread3.start()
                } else {
                    if (post_res.has("code")) {
                        // Codes -3 and -5 clear both copies of the token, the preferences
                        // session_token and the MMKV user_session_token. apply writes the
                        // preferences asynchronously.
                        if (post_res.get("code").toString() == "-3" || post_res.get("code").toString() == "-5") {
                            // clear user session
                            val prefs = getSharedPreferences(
                                "AppPrefs",
                                MODE_PRIVATE
                            )
                            val editor = prefs.edit()
                            editor.putString("session_token", "")
                            getGMMKV().encode("user_session_token", "")
                            editor.apply()

                            if (withAuth) {
                                runOnUiThread {
                                    startActivity(
                                        Intent(
                                            this,
                                            LoginActivity::class.java
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // toast msg
                    if (post_res.has("msg")) {
                        runOnUiThread {
                            toast(
                                this,
                                post_res.get("msg").toString()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("com.lorvirio.lorvirio", e.toString())
                handelCrashReport(this, e)

                // Any failure, including an unparsable response, stops the service through the UI
                // thread.
                runOnUiThread {
                    stop_service()
                }
            }
        }

        thread.start()

        // Blocks the caller until the request thread ends.
        if (wait) {
            thread.join()
        }
    }

    /**
     * Handles two kinds of link: the lorvirio import-remote-profile scheme, parsed by Libbox into
     * a remote profile, and any other ACTION_VIEW URI, read as profile file content. Both ask for
     * confirmation before importing. Intents without data are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data ?: return
        if (uri.scheme == "lorvirio" && uri.host == "import-remote-profile") {
            // Assigned in the try below, and every path where parsing fails returns before the
            // variable is read.
            lateinit var profileImport: ImportRemoteProfile
            try {
                profileImport = Libbox.parseRemoteProfileImportLink(uri.toString())
            } catch (e: Exception) {
                handelCrashReport(this, e)
                errorDialogBuilder(e).show()
                return
            }
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.import_remote_profile)
                .setMessage(
                    getString(
                        R.string.import_remote_profile_message,
                        profileImport.name,
                        profileImport.host
                    )
                )
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val profile = ProfileContent()
                    profile.name = profileImport.name
                    // Type 2 selects the Remote branch of importProfile.
                    profile.type = 2
                    profile.remotePath = profileImport.url
                    lifecycleScope.launch { ImportProfileTask(this@MainActivity, profile).run() }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else if (intent.action == Intent.ACTION_VIEW) {
            try {
                // Reads the whole stream into memory. A null stream returns without any dialog.
                val profile = contentResolver.openInputStream(uri)?.use {
                    Libbox.decodeProfileContent(it.readBytes())
                } ?: return
                val dialog = MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.import_profile)
                    .setMessage(getString(R.string.import_profile_message, profile.name))
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        lifecycleScope.launch { ImportProfileTask(this@MainActivity, profile).run() }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                return
            } catch (e: Exception) {
                handelCrashReport(this, e)
                errorDialogBuilder(e).show()
                return
            }
        }
    }

    /**
     * Builds the stored profile and uses the next user order as the config file name: order 3
     * writes configs/3.json. Type 1 shows an error on the main thread and returns before any file
     * is written. Types other than 0, 1 and 2 match no branch but are still written and stored.
     */
    internal suspend fun importProfile(profile: ProfileContent) {
        val profileEntity = TypedProfile()
        val entity = Profile(
            name = profile.name,
            typed = profileEntity
        )
        entity.userOrder = ProfileManager.nextOrder()
        when (profile.type) {
            0 -> {
                profileEntity.type = TypedProfile.Type.Local
            }

            1 -> {
                withContext(Dispatchers.Main) { errorDialogBuilder(R.string.icloud_profile_unsupported).show() }
                return
            }

            2 -> {
                profileEntity.type = TypedProfile.Type.Remote
                profileEntity.remoteURL = profile.remotePath
                profileEntity.autoUpdate = profile.autoUpdate
                profileEntity.autoUpdateInterval = profile.autoUpdateInterval
                // lastUpdated is taken as milliseconds since the epoch, as java.util.Date expects.
                profileEntity.lastUpdated = Date(profile.lastUpdated)
            }
        }

        val configDirectory = File(filesDir, "configs").also { it.mkdirs() }
        val configFile = File(configDirectory, "${entity.userOrder}.json")
        // writeText replaces any existing file with the same name.
        configFile.writeText(profile.config)
        profileEntity.path = configFile.path

        // Runs after the file path is set, so the stored profile points at the file just written.
        ProfileManager.create(entity)
    }

    fun reconnect() {
        connection.reconnect()
    }

    fun startService(skipRequestFineLocation: Boolean = false) {
        // A notification permission is required to show a notification in foreground service.
        if (!ServiceNotification.checkPermission()) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }

        // Fine location is requested at most once per call chain. That launcher restarts with the
        // skip flag set, so it does not ask in a loop, and the start waits for its answer.
        if (!skipRequestFineLocation && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            fineLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }

        // Settings are read on the IO dispatcher. The foreground-service start must go back to the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (Settings.rebuildServiceMode()) {
                reconnect()
            }
            if (Settings.serviceMode == "vpn") {
                // prepare returns true only when it has launched the VPN consent screen. This
                // start then stops, and prepareLauncher restarts it once consent is given.
                if (prepare()) {
                    return@launch
                }
            }
            val intent = Intent(Application.application, Settings.serviceClass())
            withContext(Dispatchers.Main) {
                ContextCompat.startForegroundService(Application.application, intent)
            }
        }

        // Runs right away, before the coroutine above finishes, and even when that coroutine stops
        // to wait for VPN consent.
        setServiceControl()
    }

    /**
     * Returns false when consent is already granted, and also after an exception, which reports
     * the error and shows an alert first. In both cases startService goes on to start the service.
     */
    private suspend fun prepare() = withContext(Dispatchers.Main) {
        try {
            val prepareIntent = VpnService.prepare(this@MainActivity)
            if (prepareIntent != null) {
                prepareLauncher.launch(prepareIntent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            handelCrashReport(baseContext, e)
            onServiceAlert(Alert.RequestVPNPermission, e.message)
            false
        }
    }

    override fun onServiceStatusChanged(status: Status) {
        // postValue may be called from any thread. The observer in loadServiceStatus sees the
        // value on the main thread.
        serviceStatus.postValue(status)
    }

    /**
     * Each alert type picks a message. The last three types also set a title and show the message
     * passed in. The dialog has only an OK button.
     */
    override fun onServiceAlert(type: Alert, message: String?) {
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setPositiveButton(android.R.string.ok, null)
        when (type) {
            Alert.RequestVPNPermission -> {
                dialogBuilder.setMessage(getString(R.string.service_error_missing_permission))
            }

            Alert.RequestNotificationPermission -> {
                dialogBuilder.setMessage(getString(R.string.service_error_missing_notification_permission))
            }

            Alert.EmptyConfiguration -> {
                dialogBuilder.setMessage(getString(R.string.service_error_empty_configuration))
            }

            Alert.StartCommandServer -> {
                dialogBuilder.setTitle(getString(R.string.service_error_title_start_command_server))
                dialogBuilder.setMessage(message)
            }

            Alert.CreateService -> {
                dialogBuilder.setTitle(getString(R.string.service_error_title_create_service))
                dialogBuilder.setMessage(message)
            }

            Alert.StartService -> {
                dialogBuilder.setTitle(getString(R.string.service_error_title_start_service))
                dialogBuilder.setMessage(message)
            }
        }
        dialogBuilder.show()
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()

        val token = getSharedPreferences(
            "AppPrefs",
            MODE_PRIVATE
        ).getString("session_token", "") ?: ""
        if(token.isEmpty() == false) {
            // Reloads the games on resume only for a logged-in user whose grid is still empty.
            if(findViewById<GridLayout>(R.id.list_games).childCount == 0) {
                getGames()
            }
        }

        paused = false
        // The full-refresh signal (true) covers lines that were added while paused without a
        // callback.
        logCallback?.invoke(true)
    }

    override fun onServiceWriteLog(message: String?) {
        // Trims only while paused and above 300 lines. For example, at 301 lines one is removed
        // and one added, so the list stays at 301.
        if (paused && logList.size > 300) {
            logList.removeFirst()
        }

        logList.addLast(message ?: "")

        if (!paused) {
            logCallback?.invoke(false)
        }
    }

    override fun onServiceResetLogs(messages: MutableList<String>) {
        // Replaces the whole list with the service's copy and signals a full refresh when visible.
        logList.clear()
        logList.addAll(messages)
        if (!paused) {
            logCallback?.invoke(true)
        }
    }

    override fun onDestroy() {
        // Disconnects the service before the activity is torn down. Cancelling scope then ends any
        // pending subtitle coroutine.
        connection.disconnect()
        super.onDestroy()

        scope.cancel()

        connectivityReceiver?.let {
            unregisterReceiver(it)
            connectivityReceiver = null
        }
    }

    /**
     * Returns without doing anything when there are no lines or the index is out of range.
     * Otherwise it shows the current line and schedules the next one.
     */
    private fun displayNextLine() {
        if(scrollingSubtitle_textLines.isEmpty()) {
            return
        }
        if(scrollingSubtitle_textLines.size <= scrollingSubtitle_currentLine) {
            return
        }

        // Update TextView on Main thread
        runOnUiThread {
            scrollingSubtitle_TextView.text =
                scrollingSubtitle_textLines[scrollingSubtitle_currentLine]
        }

        // Pause scrolling scrollingSubtitle_TextView
        scope.launch {
            // Scrolling is held for 3 seconds, then runs for the estimated time. For example, a
            // 20-character line gives 3000 + 6000 ms, so about 9 seconds in all.
            runOnUiThread {
                scrollingSubtitle_TextView.isSelected = false
            }

            delay(3000)

            runOnUiThread {
                scrollingSubtitle_TextView.isSelected = true
            }

            // Estimate the time required for TextView to complete scrolling
            val estimatedScrollTime = calculateScrollDuration(
                scrollingSubtitle_textLines[scrollingSubtitle_currentLine]
            )

            delay(estimatedScrollTime)

            // Update the line to be displayed, and then recursively call this method
            scrollingSubtitle_currentLine = (scrollingSubtitle_currentLine + 1) % scrollingSubtitle_textLines.size

            // Each call only launches a new coroutine and returns, so this repetition does not
            // build up a call stack.
            displayNextLine()
        }
    }

    // Assume each character takes a fixed amount of time to complete the scroll, a rough estimate
    private fun calculateScrollDuration(text: String): Long {
        val baseDuration = 3000L

        val extraTimePerCharacter = 150L

        return baseDuration + (text.length * extraTimePerCharacter)
    }

    // <overflow>
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu
        val inflater: MenuInflater = menuInflater

        inflater.inflate(R.menu.home_menu, menu)
        // Kept for other code to reach the menu items after inflation.
        this.HomeMenu = menu

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.menu_support_btn -> {
                // Handle Support action click
                startActivity(
                    Intent().setClass(
                        this,
                        SupportActivity::class.java
                    )
                )

                return true
            }

            R.id.menu_setting_btn -> {
                // Handle Settings action click
                startActivity(
                    Intent().setClass(
                        this,
                        SettingActivity::class.java
                    )
                )

                return true
            }

            R.id.menu_refresh_btn -> {
                // Uses the defaults: no waiting, and an expired session opens the login screen.
                getGames()

                return true
            }

            R.id.menu_orders_btn -> {
                // Handle the "Orders" menu item click
                val prefs = getSharedPreferences(
                    "AppPrefs",
                    MODE_PRIVATE
                )
                val token = prefs.getString("session_token", "")
                // open in custom WebPage activity

                val url = GMMKV.decodeString("orders_url")

                // Without a stored orders_url nothing opens, but the click is still reported as
                // handled.
                if (url != null) {
                    val builder = Uri.parse(url).buildUpon()
                    builder.appendQueryParameter("token", token)
                    val uri = builder.build()

                    var webPageIntent = Intent(this, WebPage::class.java)
                    webPageIntent.putExtra("url", uri.toString())
                    startActivity(webPageIntent)
                }

                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}
