/*
 * Stand-in for the service's API, which can't be had here: a small HTTP server on loopback that
 * answers the paths of Urls under /api/v4-5/android from stubs/host/api-data.json ("{api}" there
 * stands for this server's own address), with the DNS stand-in (DnsServer) announcing it.
 * Every user is unpaid unless a test's own call marks one paid.
 */
package com.lorvirio.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class ApiServer(private val dataFile: File = File("stubs/host/api-data.json")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // Reached by a name on the service's own domain, as the app takes no other; the tests' hosts
    // file maps it to loopback.
    val baseUrl = "http://api.service.example:${server.address.port}"
    val data = JSONObject(dataFile.readText().replace("{api}", baseUrl))
    var latestVersion = data.getString("latest_version")
    var updateType = data.getString("update_type")

    private val sessions = ConcurrentHashMap<String, String>()
    private val paidUsers = ConcurrentHashMap.newKeySet<String>()
    val crashReports = CopyOnWriteArrayList<JSONObject>()
    val pingReports = CopyOnWriteArrayList<JSONObject>()
    val requestHeaders = ConcurrentHashMap<String, Map<String, String>>()

    fun start(): ApiServer {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, e.toString())
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    fun markPaid(email: String) {
        paidUsers.add(email)
    }

    fun issuedToken(email: String): String {
        val token = UUID.randomUUID().toString()
        sessions[token] = email
        return token
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/ping" -> return send(exchange, 200, "pong")
            path == "/ip" -> return send(exchange, 200, exchange.remoteAddress.address.hostAddress)
            path.startsWith("/pages/") -> return send(exchange, 200, "<html><body>${path.substringAfter("/pages/")}</body></html>")
            path.startsWith("/files/") -> {
                val content = data.getJSONObject("files").optString(path.substringAfter("/files/"), null)
                return if (content == null) send(exchange, 404, "not found") else send(exchange, 200, content)
            }
        }
        val route = path.removePrefix("/api/v4-5/android")
        requestHeaders[route.substringBeforeLast('/').ifEmpty { route }] =
            exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" }.mapKeys { it.key.lowercase() }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = when (route) {
            "/login-submit" -> login(JSONObject(body))
            "/check-force-update" -> checkForceUpdate(exchange.requestHeaders.getFirst("a-v"))
            "/get-latest-version" -> latestApp()
            "/crash-log-report" -> success().also { crashReports.add(JSONObject(body)) }
            "/report-ips-ping" -> success().also { pingReports.add(JSONObject(body)) }
            else -> {
                val email = sessions[exchange.requestHeaders.getFirst("token") ?: ""]
                    ?: return send(exchange, 200, JSONObject().put("status", "error").put("code", -3).put("msg", "Session expired").toString())
                authorized(route, email, query)
            }
        } ?: return send(exchange, 404, "not found")
        send(exchange, 200, reply.toString())
    }

    private fun authorized(route: String, email: String, query: Map<String, String>): JSONObject? {
        val user = user(email)!!
        val id = route.substringAfterLast('/')
        return when {
            route == "/get-user-info" -> success().put("email", email)
                .put("subscription_name_fa", if (email in paidUsers) "Premium" else user.getString("subscription_name_fa"))
                .put("expiry_time", user.getString("expiry_time"))
            route == "/get-list-games" -> listGames()
            route == "/get-latest-version-game-core" -> latestCore()
            route.startsWith("/get-game-servers/") -> game(id)?.let { gameServers(it) }
            route.startsWith("/get-server-ips/") -> server(id)?.let { (_, server) ->
                success().put("list_ips", server.optJSONArray("ips") ?: JSONArray())
                    .put("ip_offer_url", server.opt("ip_offer_url")).put("ip_offer_text", server.opt("ip_offer_text"))
            }
            route.startsWith("/get-single-server/") -> server(id)?.let { (game, server) -> singleServer(game, server, email, query) }
            else -> null
        }
    }

    private fun login(request: JSONObject): JSONObject {
        val user = user(request.optString("email"))
        if (user == null || user.getString("password") != request.optString("password")) {
            return JSONObject().put("status", "error").put("msg", "Email or password is wrong")
        }
        return success().put("session_token", issuedToken(user.getString("email")))
            .put("email", user.getString("email")).put("traffic_left_over", user.getString("traffic_left_over"))
            .put("expiry_time", user.getString("expiry_time"))
    }

    private fun checkForceUpdate(appVersion: String?): JSONObject {
        val needUpdate = (appVersion?.toIntOrNull() ?: 0) < latestVersion.toInt()
        return success().put("need_update", if (needUpdate) "yes" else "no").put("update_type", updateType)
            .put("gp_status", "active").put("gp_url", "$baseUrl/ip").put("gp_url_ir", "$baseUrl/ip")
            .put("list_ip_ping", data.getJSONArray("list_ip_ping"))
    }

    private fun listGames(): JSONObject {
        val games = JSONArray()
        eachGame { games.put(JSONObject().put("id", it.getString("id")).put("display_name", it.getString("display_name")).put("icon", it.getString("icon"))) }
        return success().put("list_games", games).put("announcements", data.getJSONArray("announcements"))
            .put("orders_url", data.opt("orders_url"))
    }

    private fun gameServers(game: JSONObject): JSONObject {
        val categories = JSONArray()
        val source = game.getJSONArray("categories")
        for (i in 0 until source.length()) {
            val category = JSONObject(source.getJSONObject(i).toString())
            val servers = category.getJSONArray("servers")
            for (j in 0 until servers.length()) {
                listOf("ips", "ip_offer_url", "ip_offer_text", "config", "premium", "notice", "ads").forEach { servers.getJSONObject(j).remove(it) }
            }
            categories.put(category)
        }
        return success().put("game_info", JSONObject().put("game_display_name", game.getString("display_name")).put("game_icon", game.getString("icon")))
            .put("game_servers", categories).put("store_url", game.opt("store_url"))
            .put("offer_url", game.opt("offer_url")).put("offer_text", game.opt("offer_text"))
    }

    private fun singleServer(game: JSONObject, server: JSONObject, email: String, query: Map<String, String>): JSONObject {
        if (server.optBoolean("premium") && email !in paidUsers) {
            return JSONObject().put("status", "error").put("code", -7).put("msg", "Upgrade your account to premium")
        }
        server.optJSONObject("notice")?.let {
            return JSONObject().put("status", "error").put("code", -55).put("msg", it.getString("msg")).put("href_url", it.getString("href_url"))
        }
        val ads = server.optJSONObject("ads")
        return success().put("config", server.getJSONObject("config").toString())
            .put("game_display_name", game.getString("display_name"))
            .put("conn_token", "${server.getInt("id")}-${query["ip_key"] ?: ""}-${UUID.randomUUID()}")
            .put("ads_status", ads != null).put("ads_url", ads?.getString("url") ?: "")
            .put("ads_timeout", ads?.getInt("timeout") ?: 0).put("s_delay", ads?.getInt("delay") ?: 0)
    }

    private fun latestApp(): JSONObject {
        val filename = data.getJSONObject("app").getString("filename")
        return success().put("filename", filename).put("link", "$baseUrl/files/$filename")
    }

    private fun latestCore(): JSONObject {
        val core = data.getJSONObject("core")
        val filename = core.getString("filename")
        return success().put("version", core.getString("version")).put("filename", filename)
            .put("dl_text", core.getString("dl_text")).put("link", "$baseUrl/files/$filename")
            .put("size", data.getJSONObject("files").getString(filename).toByteArray().size.toString())
    }

    private fun user(email: String): JSONObject? {
        val users = data.getJSONArray("users")
        return (0 until users.length()).map { users.getJSONObject(it) }.firstOrNull { it.getString("email") == email }
    }

    private fun game(id: String): JSONObject? {
        var found: JSONObject? = null
        eachGame { if (it.getString("id") == id) found = it }
        return found
    }

    private fun server(id: String): Pair<JSONObject, JSONObject>? {
        var found: Pair<JSONObject, JSONObject>? = null
        eachGame { game ->
            val categories = game.getJSONArray("categories")
            for (i in 0 until categories.length()) {
                val servers = categories.getJSONObject(i).getJSONArray("servers")
                for (j in 0 until servers.length()) {
                    if (servers.getJSONObject(j).get("id").toString() == id) found = game to servers.getJSONObject(j)
                }
            }
        }
        return found
    }

    private fun eachGame(work: (JSONObject) -> Unit) {
        val games = data.getJSONArray("games")
        for (i in 0 until games.length()) work(games.getJSONObject(i))
    }

    private fun success() = JSONObject().put("status", "success")

    private fun send(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
