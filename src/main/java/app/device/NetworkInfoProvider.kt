/*
 * Works out the device's current connection type and whether it is online, from Android's
 * connectivity and telephony services. getConnectionType first checks the network state
 * permission. It then inspects the active network's capabilities and transports. Cellular networks
 * are handed to telephonyNetworkType, which needs a phone state permission and maps the radio type
 * to a generation. Any missing permission, missing service or thrown error yields an unknown type
 * rather than an exception.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import app.network.NetworkConnectionType

/**
 * Provides information about the device's network connection, using lazily obtained system services.
 */
class NetworkInfoProvider(context: Context) {

    /**
     * Only the application context is kept, so the provider does not hold on to a shorter-lived
     * context it was given.
     */
    private val context: Context = context.applicationContext
    /**
     * The system services are fetched only on first use; the telephony one may be null if the
     * service is unavailable.
     */
    private val connectivityManagerLazy = lazy {
        this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private val telephonyManagerLazy = lazy {
        this.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    private val connectivityManager get() = connectivityManagerLazy.value
    private val telephonyManager get() = telephonyManagerLazy.value

    private fun hasNetworkStatePermission(): Boolean {
        val perm = "android.permission.ACCESS_NETWORK_STATE"
        return context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasPhoneStatePermission(): Boolean {
        val permPhone = "android.permission.READ_PHONE_STATE"
        val hasPhoneState = context.checkCallingOrSelfPermission(permPhone) == PackageManager.PERMISSION_GRANTED
        // From Android 13, READ_BASIC_PHONE_STATE alone is enough; otherwise the result depends on
        // READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permBasicPhone = "android.permission.READ_BASIC_PHONE_STATE"
            if (context.checkCallingOrSelfPermission(permBasicPhone) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return hasPhoneState
    }

    /** Returns true if the active network has the Internet capability. */
    private fun hasInternetCapability(): Boolean {
        val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Missing capabilities count as no Internet.
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    /**
     * Returns the connection type based on the telephony manager.
     */
    private fun telephonyNetworkType(): NetworkConnectionType {
        if (!hasPhoneStatePermission()) return NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
        val tm = telephonyManager ?: return NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN

        // Reading the data network type may throw on some devices.
        val networkType = try { tm.dataNetworkType } catch (e : Throwable) { TelephonyManager.NETWORK_TYPE_UNKNOWN }

        // For example NETWORK_TYPE_HSPAP maps to 3G and NETWORK_TYPE_NR to 5G.
        // Cellular-over-Wi-Fi, unknown and unlisted radio types all become unknown.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_2G

            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_3G

            TelephonyManager.NETWORK_TYPE_LTE -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_4G

            TelephonyManager.NETWORK_TYPE_NR -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_5G

            TelephonyManager.NETWORK_TYPE_IWLAN,
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN

            else -> NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
        }
    }

    /**
     * Returns the connection type: WIFI, 5G/4G/3G/2G, offline or unknown.
     */
    fun getConnectionType(): NetworkConnectionType {
        // Without ACCESS_NETWORK_STATE the connectivity manager is never queried.
        if (!hasNetworkStatePermission()) return NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN

        return try {

            // Returns null when there is no connection.
            val network = connectivityManager.activeNetwork
                ?: return NetworkConnectionType.NETWORK_CONNECTION_TYPE_OFFLINE

            val caps = connectivityManager.getNetworkCapabilities(network)
                ?: return NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN

            // A network without the Internet capability is reported as offline, not unknown.
            if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                return NetworkConnectionType.NETWORK_CONNECTION_TYPE_OFFLINE

            // Cellular is tested before Wi-Fi, so a network reporting both transports is
            // classified by its radio type.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return telephonyNetworkType()
            }

            // Wi-Fi Aware counts as Wi-Fi. Other transports, such as Ethernet or a VPN alone, are
            // reported as unknown.
            if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            ) {
                return NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
            }

            NetworkConnectionType.NETWORK_CONNECTION_TYPE_WIFI
        } catch (e: SecurityException) {
            NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
        } catch (e: Throwable) {
            NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN
        }
    }

    /**
     * Returns true if the network state permission is granted and the active network has the
     * Internet capability.
     */
    fun isOnline(): Boolean = hasNetworkStatePermission() && hasInternetCapability()
}
