/*
 * Keeps the app's fixed identifiers in one object: the package name, version strings, the DNS
 * server lookup, directory names and a set of string keys. Every member except dnsServer is a
 * compile-time constant, so its value is inlined wherever it is used. dnsServer instead reads a
 * system property on each call, so changing that property takes effect on the next call.
 */
package com.lorvirio.lorvirio

object AppConfig {
    /**
     * Same text as the package declared above.
     */
    const val ANG_PACKAGE = "com.lorvirio.lorvirio"
    /**
     * The digits of this numeric version match the dotted display form below, so both should be
     * kept in step.
     */
    const val APP_VERSION = "367"
    const val APP_VERSION_display = "v3.6.7"
    const val CORE_VERSION_display = "v1.7.7"

    /**
     * The DNS server that resolves the API endpoints and answers the reachability check on port
     * 53; the system property lorvirio.dns_server points it elsewhere.
     */
    fun dnsServer(): String = System.getProperty("lorvirio.dns_server", "8.8.8.8")

    /**
     * Bare single-segment names with no path separators.
     */
    const val DIR_ASSETS = "assets"
    const val DIR_LOGS = "logs"
    const val DIR_LIBS = "libs"
    const val DIR_SETTINGS = "settings"
    const val DIR_CACHE_FILES = "cache_files"
    const val DIR_PICS = "pics"

    /**
     * From here to the end, each value is its constant's name in lower case, except
     * GETPUBIP_URL_IR, API_checkip_ENDPOINTS and the three keys ending in LIBS, whose strings
     * differ from their names. All key strings are distinct, and a duplicate would make two keys
     * collide.
     */
    const val API_ENDPOINTS = "api_endpoints"
    const val LIST_SERVERS = "list_servers"
    const val LIST_GAMES = "list_games"
    const val LIST_IP_PING = "list_ip_ping"
    const val IPV6_SUPPORT = "ipv6_support"
    const val FLUSH_LOG_TIMESTAMP = "flush_log_timestamp"

    const val USER_SESSION_TOKEN = "user_session_token"
    const val CONNECTION_SESSION_TOKEN = "connection_session_token"
    const val CURRENT_CONFIG = "current_config"
    const val GETPUBIP_URL = "getpubip_url"
    const val GETPUBIP_URL_IR = "getpubip_ir_url"
    const val GETPUBIP_STATUS = "getpubip_status"
    const val MY_PUBLIC_IP = "my_public_ip"
    const val MY_LOCATION = "my_location"
    const val PRE_CONNECTION_ISP = "pre_connection_isp"
    const val PRE_CONNECTION_AS = "pre_connection_as"
    const val PRE_CONNECTION_LOCATION = "pre_connection_location"
    const val DEVICE_ID = "device_id"
    const val CURRENT_SERVER_ID = "current_server_id"
    const val CURRENT_SERVER_TITLE = "current_server_title"
    const val CURRENT_SERVER_ICON_URL = "current_server_icon_url"
    const val CURRENT_GAME_INFO = "current_game_info"
    const val CURRENT_GAME_TITLE = "current_game_title"
    const val CURRENT_GAME_ICON_URL = "current_game_icon_url"
    const val CURRENT_PROXY_SERVERS = "current_proxy_servers"
    const val CURRENT_GAME_SERVERS = "current_game_servers"
    const val CURRENT_API_ENDPOINT = "current_api_endpoint"
    const val CURRENT_checkip_ENDPOINT = "current_checkip_endpoint"
    /**
     * The name is plural but the value is singular, so refer to the constant rather than retyping
     * the string.
     */
    const val API_checkip_ENDPOINTS = "api_checkip_endpoint"
    const val UPDATE_CHECKED_LIB = "update_checked_lib"
    const val CURRENT_DIR_ASSETS = "current_dir_assets"
    /**
     * These three put "dir" last in their values, unlike CURRENT_DIR_ASSETS above.
     */
    const val CURRENT_DIR_LIBS = "current_libs_dir"
    const val CURRENT_NATIVE_LIBS = "current_native_libs_dir"
    const val CURRENT_SETTING_LIBS = "current_setting_libs_dir"
    const val AD_URL = "ad_url"
    const val AD_TIMEOUT = "ad_timeout"
    const val ORDERS_URL = "orders_url"
    const val GAME_STORE_URL = "game_store_url"
    const val GAME_IP_OFFER_URL = "game_ip_offer_url"
    const val GAME_OFFER_URL = "game_offer_url"

}
