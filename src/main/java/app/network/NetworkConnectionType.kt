/*
 * The kinds of connection NetworkInfoProvider reports: Wi-Fi, a cellular generation, offline, or
 * unknown when it cannot tell.
 */
package app.network

enum class NetworkConnectionType {
    NETWORK_CONNECTION_TYPE_UNKNOWN,
    NETWORK_CONNECTION_TYPE_OFFLINE,
    NETWORK_CONNECTION_TYPE_WIFI,
    NETWORK_CONNECTION_TYPE_2G,
    NETWORK_CONNECTION_TYPE_3G,
    NETWORK_CONNECTION_TYPE_4G,
    NETWORK_CONNECTION_TYPE_5G,
}
