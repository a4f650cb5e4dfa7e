/*
 * Checks how NetworkInfoProvider turns the shadowed connectivity and telephony state into a
 * NetworkConnectionType and an online flag. network() gives the active network a chosen set of
 * transports, with or without the Internet capability. type() builds a new provider on each call.
 * Permissions are granted or denied on the application first, because the expected result depends
 * on them: without network state access nothing is known, and cellular networks are split by radio
 * type only when phone state may be read.
 */
package app.device

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import app.network.NetworkConnectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkInfoProviderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Makes the active network one with the given transports, with or without Internet. */
    private fun network(vararg transports: Int, internet: Boolean = true) {
        // The capabilities are attached to whatever network is currently active, so they take
        // effect only while a default network exists.
        val caps = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(caps).addTransportType(it) }
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
    }

    /**
     * A new provider is built on each call, so no result from an earlier call can be reused.
     */
    private fun type() = NetworkInfoProvider(app).getConnectionType()

    @Test
    fun wifiWithInternetIsOnline() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        network(NetworkCapabilities.TRANSPORT_WIFI)

        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_WIFI, type())
        assertTrue(NetworkInfoProvider(app).isOnline())
    }

    @Test
    fun withoutNetworkStatePermissionNothingIsKnown() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // The network still reports Wi-Fi with Internet; only the denied permission makes the
        // result unknown and offline.
        network(NetworkCapabilities.TRANSPORT_WIFI)

        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN, type())
        assertFalse(NetworkInfoProvider(app).isOnline())
    }

    @Test
    fun noInternetOrNoActiveNetworkIsOfflineAndOtherTransportsUnknown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        network(NetworkCapabilities.TRANSPORT_ETHERNET)
        // Ethernet has Internet but no mapped type, so it is expected to be unknown rather than
        // offline.
        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN, type())

        network(NetworkCapabilities.TRANSPORT_WIFI, internet = false)
        // A Wi-Fi network without the Internet capability is expected to count as offline.
        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_OFFLINE, type())
        assertFalse(NetworkInfoProvider(app).isOnline())

        // With no active default network the result is offline, whatever capabilities were set
        // before.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_OFFLINE, type())
    }

    @Test
    fun cellularIsClassifiedByRadioTypeWhenPhoneStateMayBeRead() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // Cellular wins over Wi-Fi when a network reports both.
        network(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI)
        // The radio type is set through the telephony shadow; it matters only once phone state may
        // be read.
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)

        // Without a phone state permission the radio type is not read.
        assertEquals(NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN, type())

        // Granting only the basic phone state permission is expected to be enough to read the
        // radio type.
        shadowOf(app).grantPermissions(Manifest.permission.READ_BASIC_PHONE_STATE)
        // EDGE maps to 2G, HSPA+ to 3G, LTE to 4G and NR to 5G. IWLAN is expected to stay unknown.
        val expected = mapOf(
            TelephonyManager.NETWORK_TYPE_EDGE to NetworkConnectionType.NETWORK_CONNECTION_TYPE_2G,
            TelephonyManager.NETWORK_TYPE_HSPAP to NetworkConnectionType.NETWORK_CONNECTION_TYPE_3G,
            TelephonyManager.NETWORK_TYPE_LTE to NetworkConnectionType.NETWORK_CONNECTION_TYPE_4G,
            TelephonyManager.NETWORK_TYPE_NR to NetworkConnectionType.NETWORK_CONNECTION_TYPE_5G,
            TelephonyManager.NETWORK_TYPE_IWLAN to NetworkConnectionType.NETWORK_CONNECTION_TYPE_UNKNOWN,
        )
        expected.forEach { (radio, connection) ->
            telephony.setDataNetworkType(radio)
            assertEquals("radio type $radio", connection, type())
        }
    }
}
