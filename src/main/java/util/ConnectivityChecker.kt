/*
 * Tells the upload coordinator whether the device is online, through the device's network info.
 */
package util

import android.content.Context
import app.device.NetworkInfoProvider

class ConnectivityChecker(context: Context) {
    private val networkInfoProvider = NetworkInfoProvider(context)

    // True with the network state permission and an active network that reaches the Internet.
    fun isConnected(): Boolean = networkInfoProvider.isOnline()
}
