/*
 * Builds request paths from a fixed host and path constants. baseUrl prefixes the full host, and
 * baseApiUrl prefixes only the versioned API path. Two DNS names are kept apart from the HTTP
 * host.
 */
package com.lorvirio.lorvirio

object Urls {
    const val BASE_URL = "https://www.service.example"
    const val BASE_URL_API = ""

    const val DNS_fetch_api_endpoints = "api-android-endpoint-v4-5-3.service.example"
    const val DNS_check_ip_endpoints = "checkip-dns.service.example"
    const val API_URL = "/api/v4-5/android"
    const val UPDATE_URL = "/update/android"
    const val UPLOADS = "/uploads"
    fun baseUrl(path: String) = "$BASE_URL$path"
    /**
     * For example, baseApiUrl(getServers) gives /api/v4-5/android/get-servers, a relative path
     * with no host.
     */
    fun baseApiUrl(path: String) = "$API_URL$path"

    const val getServers = "/get-servers"
    const val getGameServers = "/get-game-servers"
    const val getIpServers = "/get-server-ips"
    const val getCrashLogReport = "/crash-log-report"
    const val checkForceUpdate = "/check-force-update"
    const val getLatestVersion = "/get-latest-version"
    const val getListGames = "/get-list-games"
    const val getUserInfo = "/get-user-info"
    /**
     * Shares its path with getSingleServerInfo.
     */
    const val getServerConfig = "/get-single-server"
    const val getSingleServerInfo = "/get-single-server"

    const val loginSubmit = "/login-submit"
    const val userPanel = "/panel"
    const val changePassword = "/panel/password-reset"
    const val checkUpdateLibUrl = "/get-latest-version-game-core"

    const val report_ips_ping = "/report-ips-ping"
    /**
     * Already carries a query string, so any further parameters must be joined with & rather than
     * ?.
     */
    const val support = "/support?platform=android"

}
