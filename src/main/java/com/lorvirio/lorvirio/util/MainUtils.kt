/*
 * Sends GET and POST calls to the app's API, fails over between API base URLs stored in MMKV, and
 * falls back to a DNS TXT record to find the first list of them. getRequestBase and
 * postRequestBase first fill the "api_endpoints" list when it is empty, then add version, device
 * and location headers; getRequest and postRequest try up to three bases in turn and save each
 * switch to "current_api_endpoint". Crash reports, IP ping results and the public IP go out
 * through the same POST path or are cached in the shared MMKV store. Small helpers cover file
 * paths, image download and save, Base64, e-mail checks and the last known location. All network
 * calls block, so on Android they must run off the main thread.
 */
package com.lorvirio.lorvirio.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.lorvirio.lorvirio.AppConfig
import com.lorvirio.lorvirio.Urls
import com.tencent.mmkv.MMKV
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.xbill.DNS.Lookup
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type

object MainUtils {
    /**
     * Default MMKV store shared by every method here, holding the keys "api_endpoints",
     * "current_api_endpoint", "my_public_ip" and "list_ip_ping".
     */
    var GMMKV = MMKV.defaultMMKV()

    /**
     * Returns the response body only for HTTP 200 with a body; otherwise null. Every failure is
     * caught and printed, never thrown.
     */
    fun getRequest(
        sUrl: String,
        queryParameters: JSONArray = JSONArray(),
        headers: Headers = Headers.Builder().build() // Default headers
    ): String? {
        // Cleared back to null on every failed attempt, so a non-200 body never leaks out as the
        // result.
        var result: String? = null
        var apiEndpoint: String?

        // Configure OkHttpClient with timeouts
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS) // 2-second connection timeout
            .readTimeout(2, TimeUnit.SECONDS)    // 2-second read timeout
            .writeTimeout(2, TimeUnit.SECONDS)   // 2-second write timeout
            .build()

        try {
            // Retrieve available endpoints and the current endpoint
            val api_endpoints = GMMKV.decodeString("api_endpoints").orEmpty()
            // Null when nothing is stored; checkSyncApiEndpoints, called through getRequestBase,
            // is what fills it.
            apiEndpoint = GMMKV.decodeString("current_api_endpoint")

            val maxAttempts = 3
            var attempts = 0

            // attempts rises only after a switch to a new base, so at most three requests go out.
            // With bases A, B, C, D the calls go to A, B and C, and after C fails D is saved as
            // current for the next call.
            while (attempts < maxAttempts) {
                try {
                    // Validate endpoint
                    if (apiEndpoint.isNullOrEmpty()) {
                        // Not an IOException, so it skips the inner retry catch and the outer
                        // catch returns null with no retry.
                        throw IllegalArgumentException("API endpoint is missing or empty")
                    }

                    println("using $apiEndpoint")

                    // Build the URL with query parameters
                    var furl = sUrl
                    // Each element must be an object with string "key" and "value";
                    // {"key":"q","value":"a b"} gives "?q=a+b". A missing field throws
                    // JSONException, which ends the call with null.
                    if (queryParameters.length() != 0) {
                        furl += "?"
                        for (i in 0 until queryParameters.length()) {
                            val queryParameter = queryParameters.getJSONObject(i)
                            furl += "${URLEncoder.encode(queryParameter.getString("key"), "UTF-8")}=${URLEncoder.encode(queryParameter.getString("value"), "UTF-8")}"
                            if (i != queryParameters.length() - 1) {
                                furl += "&"
                            }
                        }
                    }

                    val url = URL("${apiEndpoint}$furl")

                    // Build the request with additional headers
                    val request = Request.Builder()
                        .headers(headers)
                        .addHeader("agent-type", "android")
                        .url(url)
                        .build()

                    // Execute GET request
                    val response = client.newCall(request).execute()
                    // Read before the status check, since the body can be read only once.
                    result = response.body?.string()

                    // Handle response
                    if (response.code == 200 && result != null) {
                        break // Exit on successful response
                    } else {
                        // Turns a non-200 answer into the same IOException path as a network
                        // error, so it also triggers a failover.
                        result = null
                        throw IOException("Failed to fetch data from API endpoint")
                    }
                } catch (e: IOException) {
                    println("Error when connecting to API endpoint: ${e.localizedMessage}")

                    // Fetch a new endpoint and increment attempts
                    val newApiEndpoint = Utils.getApiEndPoint(api_endpoints, apiEndpoint!!)
                    // An exception thrown here leaves the loop for the outer catch.
                    if (!newApiEndpoint.isNullOrEmpty()) {
                        println("Failed $apiEndpoint try $newApiEndpoint")
                        apiEndpoint = newApiEndpoint
                        // Saved at once, so later calls from anywhere start with the base that
                        // came next, not the one that failed.
                        GMMKV.encode("current_api_endpoint", apiEndpoint)
                        attempts++
                    } else {
                        println("No valid fallback API endpoint found.")
                        // With no other base to try, the loop stops early and result stays null.
                        break
                    }
                }
            }
        } catch (err: Exception) {
            // Catches anything else, such as a JSON or argument error, and returns null.
            println("Error when executing get request: ${err.localizedMessage}")
        }

        return result
    }

    /**
     * Same failover and result rules as getRequest, with the json string sent as a UTF-8 JSON
     * body.
     */
    fun postRequest(
        sUrl: String,
        json: String,
        headers: Headers = Headers.Builder().build() // Default to empty headers
    ): String? {
        val JSON = "application/json; charset=utf-8".toMediaType()
        var result: String? = null
        var apiEndpoint: String?

        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .build()

        try {
            val api_endpoints = GMMKV.decodeString("api_endpoints").orEmpty()
            apiEndpoint = GMMKV.decodeString("current_api_endpoint")

            val maxAttempts = 3
            var attempts = 0

            while (attempts < maxAttempts) {
                try {
                    if (apiEndpoint.isNullOrEmpty()) {
                        throw IllegalArgumentException("API endpoint is missing or empty")
                    }

                    println("using $apiEndpoint")

                    // No query string is built here; parameters must already be in sUrl or in the
                    // body.
                    val url = URL("${apiEndpoint}$sUrl")
                    val body = json.toRequestBody(JSON)

                    val request = Request.Builder()
                        .headers(headers)
                        .addHeader("agent-type", "android")
                        .method("POST", body)
                        .url(url)
                        .build()

                    val response = client.newCall(request).execute()
                    result = response.body?.string()

                    if (response.code == 200 && result != null) {
                        break
                    } else {
                        result = null
                        throw IOException("Failed to fetch data from API endpoint")
                    }
                } catch (e: IOException) {
                    println("Error when connecting to API endpoint: ${e.localizedMessage}")

                    val newApiEndpoint = Utils.getApiEndPoint(api_endpoints, apiEndpoint!!)
                    if (!newApiEndpoint.isNullOrEmpty()) {
                        apiEndpoint = newApiEndpoint
                        GMMKV.encode("current_api_endpoint", apiEndpoint)
                        attempts++
                    } else {
                        println("No valid fallback API endpoint found.")
                        break
                    }
                }
            }
        } catch (err: Exception) {
            println("Error when executing post request: ${err.localizedMessage}")
        }

        return result
    }


    /**
     * Null or empty input is false; otherwise the whole string must match the platform e-mail
     * pattern, not just a part of it.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Adds the stored "session_token" as the "token" header on top of the getRequestBase headers.
     */
    fun getRequestAuth(
        context: Context,
        sUrl: String,
        queryParameters: JSONArray = JSONArray()
    ): String? {
        val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val session_token = sharedPreferences.getString("session_token", "")

        // A token missing from the prefs comes out as ""; a stored null would be sent as the text
        // "null" through toString.
        return getRequestBase(
            sUrl,
            queryParameters,
            headers = Headers.headersOf(
                "token", session_token.toString(),
            )
        )
    }


    /**
     * Makes sure an endpoint list exists before the first request, since getRequest returns null
     * when no base is stored.
     */
    fun getRequestBase(
        sUrl: String,
        queryParameters: JSONArray = JSONArray(),
        headers: Headers = Headers.Builder().build()
    ): String? {

        checkSyncApiEndpoints()

        val mmkv = MMKV.defaultMMKV()

        val d_id = mmkv.getString("device_id", "")?: ""

        // Both values default to "" when unset, and the headers are then sent with empty values.
        // add keeps any same-named header the caller passed, so both go out.
        val my_lo = MMKV.defaultMMKV().getString("my_location", "")?: ""

        val newHeaders = headers.newBuilder()
            .add("a-v", AppConfig.APP_VERSION)
            .add("d-id", d_id)
            .add("my-lo", my_lo)
            .build()
        return getRequest(
            sUrl, queryParameters,
            headers=newHeaders
        )
    }


    /**
     * POST counterpart of getRequestBase with the same sync and added headers.
     */
    fun postRequestBase(
        sUrl: String,
        json: String,
        headers: Headers = Headers.Builder().build()
    ): String? {

        checkSyncApiEndpoints()

        val mmkv = MMKV.defaultMMKV()

        val d_id = mmkv.getString("device_id", "")?: ""

        val my_lo = MMKV.defaultMMKV().getString("my_location", "")?: ""

        val newHeaders = headers.newBuilder()
            .add("a-v", AppConfig.APP_VERSION)
            .add("d-id", d_id)
            .add("my-lo", my_lo)
            .build()
        return postRequest(
            sUrl,json,
            headers=newHeaders
        )
    }


    /**
     * Queries DNS only when no list is stored or when force is true; otherwise the stored list is
     * kept.
     */
    fun checkSyncApiEndpoints(force: Boolean = false){
        var api_endpoints = GMMKV.decodeString("api_endpoints")
        if (api_endpoints.isNullOrEmpty() || force){
            val endpoints = resolveTxtRecords("api-endpoints.service.example")
            // resolveTxtRecords returns its built-in default rather than "" on failure, so this
            // mostly guards against an empty accepted TXT value.
            if (endpoints != ""){
                println("endpoints: $endpoints")
                GMMKV.encode("api_endpoints", endpoints)
                val urlArray = Utils.splitString(endpoints)
                // Resets the current base to the first entry, dropping any base picked earlier by
                // failover.
                GMMKV.encode("current_api_endpoint", urlArray.first())
            }
        }
    }


    /**
     * Sends on a new thread. With wait true the caller blocks until the send ends, so a crash
     * handler can finish before the process dies.
     */
    fun crashLogReport(session_token: String, msg: String,wait:Boolean=false){
        val t = Thread{
            try {
                val url = Urls.baseApiUrl("/crash-log-report")

                val encodedMsg = Utils.encode(msg)

                val jsonData = JSONObject()
                jsonData.put("msg", encodedMsg)
                jsonData.put("token", session_token)

                // postRequestBase may first run a DNS lookup, and a null response makes the
                // JSONObject call throw; both happen on this thread and end in the catch.
                val text = postRequestBase(url, jsonData.toString())
                val reader = JSONObject(text)
                val status = reader.get("status").toString()
            }catch (e: Exception){
                println(e.toString())
            }
        }
        t.start()
        if (wait){
            t.join()
        }
    }


    /**
     * Writes the trace to the local file before sending, so a copy is kept even when the network
     * call fails. The send does not wait.
     */
    fun handelCrashReport(context: Context,ex:Throwable){
        val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val session_token = sharedPreferences.getString("session_token", "")

        val fullExceptionReport: String = Log.getStackTraceString(ex)
        saveExceptionToLogFile(context, fullExceptionReport)
        crashLogReport(session_token ?: "", fullExceptionReport)
    }

    /**
     * No context means no token and no local log file; only the network report is sent.
     */
    fun handelCrashReportWithoutContext(ex:Throwable){
        val fullExceptionReport: String = Log.getStackTraceString(ex)
        crashLogReport("", fullExceptionReport)
    }

    /**
     * Empty is treated as missing, so the next checkSyncApiEndpoints does a fresh DNS lookup. The
     * current base is left as it is.
     */
    fun flushEndpoints(){
        GMMKV.encode("api_endpoints", "")
    }



    /**
     * Returns the first TXT value whose every URL passes the domain check, or the built-in default
     * when none does or the lookup throws.
     */
    fun resolveTxtRecords(domain: String): String {
        val records = ArrayList<String>()
        // A plain DNS answer can be forged: only endpoints on the queried name's own domain are taken.
        val zone = domain.substringAfter('.')

        try {
            val lookup = Lookup(domain, Type.TXT)

            val resolver = SimpleResolver(AppConfig.dnsServer())
            // One-second timeout per query to the server from AppConfig.dnsServer.
            resolver.setTimeout(1, 0)

            lookup.setResolver(resolver)

            val result = lookup.run()

            // run returns null unless the lookup succeeded, so the result is read only after this
            // check.
            if (lookup.result == Lookup.SUCCESSFUL) {
                for (record in result!!) {
                    if (record is TXTRecord) {
                        val txtValue = record.strings.joinToString("")
                        if (Utils.splitString(txtValue).all { it.toHttpUrlOrNull()?.host?.let { host -> host == zone || host.endsWith(".$zone") } == true }) {
                            records.add(txtValue)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Later accepted records are ignored.
        if (records.isNotEmpty()) {
            return records[0]
        }
        else{
            return "https://api.service.example"
        }
    }

    fun getMediaPath(context: Context): String {
        return Utils.userPicsPath(context)
    }
    fun getCacheFilesPath(context: Context): String {
        return Utils.userCacheFilesPath(context)
    }
    fun getLogsPath(context: Context): String {
        return Utils.userLogsPath(context)
    }
    fun getLibsPath(context: Context): String {
        return Utils.userLibsPath(context)
    }
    fun getSettingsPath(context: Context): String {
        return Utils.userSettingPath(context)
    }

    fun getNativeLibPath(context: Context): String {
        return Utils.userNativeLibPath(context)
    }

    fun getBasePath(context: Context): String {
        return Utils.basePath(context)
    }

    /**
     * getDir creates the folder if missing; Android puts it under the app's data folder with an
     * "app_" prefix.
     */
    fun getLibsFile(context: Context): File {
        return context.getDir("libs", Context.MODE_PRIVATE)
    }

    /**
     * mkdirs also creates missing parents; its result is not checked.
     */
    fun initDirectory(dir:String){
        val directory = File(dir)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * Downloads and decodes an image, returning a 1x1 empty bitmap on an IOException or an
     * undecodable body.
     */
    fun mLoad(context: Context,string: String): Bitmap {
        // A malformed string makes mStringToURL return null, and this throws NullPointerException
        // to the caller, since only IOException is caught below.
        val url: URL = mStringToURL(string)!!
        var connection: HttpURLConnection? = null
        try {
            connection = url.openConnection() as HttpURLConnection
            connection.connect()
            val inputStream = connection.inputStream
            val bufferedInputStream = BufferedInputStream(inputStream)
            // Content that is not an image decodes to null and falls through to the 1x1 bitmap.
            bufferedInputStream.use { BitmapFactory.decodeStream(it) }?.let { return it }

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }

        // Placeholder, so callers always get a non-null Bitmap.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Prints the error and returns null for a malformed URL instead of throwing.
     */
    private fun mStringToURL(string: String): URL? {

        try {
            return URL(string)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Writes "<filename>.png" into the media folder, replacing any file with that name.
     */
    fun mSaveMediaToStorage(context: Context,filename: String, bitmap: Bitmap?) {
        val filename = "$filename.png"
        val Pic_path = getMediaPath(context)

        val image = File(Pic_path, filename)

        // The file is created or emptied even when bitmap is null, leaving a zero-byte file. The
        // folder must already exist, or this throws FileNotFoundException.
        FileOutputStream(image).use {
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set, so
     * pass an Activity. With no app able to handle the URL this throws ActivityNotFoundException.
     */
    fun openLinkInBrowser(context: Context, url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        context.startActivity(i)
    }

    /**
     * Encodes the UTF-8 bytes, so "hi" becomes "aGk=".
     */
    fun strToBase64(text: String?): String {
        val data: ByteArray? = try {
            text?.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
        // Base64.DEFAULT wraps long output with "\n"; removing them gives one line.
        return Base64.encodeToString(data, Base64.DEFAULT)
            .toString().replace("\n", "")
    }

    /**
     * Adds a line "[time] Exception: message" to crash_report.txt in the base folder. Any I/O
     * error is printed and dropped.
     */
    fun saveExceptionToLogFile(context: Context, message: String) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val currentDateAndTime = sdf.format(Date())
            val logMessage = "[$currentDateAndTime] Exception: $message\n"
            val logFilePath = getBasePath(context) + "/crash_report.txt"

            val file = File(logFilePath)
            if (!file.exists()) {
                file.createNewFile()
            }

            // Opened in append mode, so earlier reports are kept.
            val fileWriter = FileWriter(file, true)
            fileWriter.append(logMessage)
            fileWriter.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty URL returns "" without any request. Otherwise up to three tries, and a non-success
     * status also moves on to the next try.
     */
    fun getPublicIPFromInternet(checkip_url: String): String? {
        if (checkip_url.length == 0) {
            return ""
        } else {
            val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .build()

            val request: Request = Request.Builder()
                .url(checkip_url)
                .build()

            val retry = 3
            // Sleeps one second between tries but not after the last, so a full failure takes
            // about two seconds plus timeouts.
            for (i in 0 until retry) {
                try {
                    client.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            // Trimmed body of the first success; this can be null if the response
                            // has no body.
                            return response.body?.string()?.trim()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Fires after the failed first and second tries only.
                if (i < retry - 1) {
                    Thread.sleep(1000)
                }
            }
            return ""
        }
    }

    /**
     * Once an IP is cached it is returned on every later call without checking the network again.
     */
    fun GetPublicIp(checkip_url: String): String {
        var myPublicIp = GMMKV.decodeString("my_public_ip") ?: ""

        // Empty results are not cached, so the next call tries the lookup again.
        if (myPublicIp.isEmpty()) {
            myPublicIp = getPublicIPFromInternet(checkip_url) ?: ""

            if (myPublicIp.isNotEmpty()) {
                GMMKV.encode("my_public_ip", myPublicIp)
            }
        }

        return myPublicIp
    }

    /**
     * Always empty; its value is sent as "ip-v6" in the ping report.
     */
    fun GetIpV6Support(): String {
        return ""
    }

    /**
     * Returns at once; the pings, the "list_ip_ping" cache and the report POST all happen later on
     * an IO coroutine.
     */
    fun AnalyzeIpPingList(context: Context, list_ips: JSONArray) {
        val result_array = JSONArray()
        // Errors in this scope reach no caller.
        CoroutineScope(Dispatchers.IO).launch {
            val deferreds = mutableListOf<Deferred<JSONObject>>()

            for (i in 0 until list_ips.length()) {
                val ipStr = list_ips.getString(i)
                // One async per address, so all pings run at the same time and the wait is about
                // the slowest one.
                deferreds.add(
                    async {
                        val ping = Utils.getPing(ipStr)
                        val ipPing = JSONObject()
                        ipPing.put("ip", ipStr)
                        ipPing.put("ping", ping)
                        return@async ipPing
                    }
                )
            }

            // Keeps the input order. If any ping throws, this rethrows and nothing is stored or
            // posted.
            val results = deferreds.awaitAll()
            results.forEach { result_array.put(it) }

            val d_body = JSONObject()
            d_body.put("ip-v6", GetIpV6Support())
            d_body.put("ips", result_array)

            // Stores the array alone; the report body adds "ip-v6" and "token".
            GMMKV.encode("list_ip_ping", result_array.toString())

            val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val session_token = sharedPreferences.getString("session_token", "")
            d_body.put("token", session_token)
            postRequestBase(Urls.baseApiUrl("/report-ips-ping"), d_body.toString())
        }
    }

    /**
     * Gives latitude and longitude of the last known fix, or null.
     */
    suspend fun GetUserLocation(context: Context): Pair<Double, Double>? {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // null only when neither fine nor coarse location is granted; either one is enough.
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }

        // Waits for the task callback; lastLocation gives null when no fix is cached.
        return suspendCancellableCoroutine { continuation ->
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    continuation.resume(Pair(location.latitude, location.longitude))
                } else {
                    // No cached location and a failed task both give null, so callers can't tell
                    // them apart.
                    continuation.resume(null)
                }
            }.addOnFailureListener {
                continuation.resume(null)
            }
        }
    }
}
