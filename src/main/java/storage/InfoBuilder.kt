/*
 * Builds the library facts that the Heap messages carry: the SDK's own library info. Once the
 * environment's info settings turn on library or device info, fill completes each message sent with
 * the SDK's library info, or with the host app's and the device's facts.
 */
package storage

import android.content.Context
import analytics.converters.toCommonDeviceInfo
import app.device.DeviceInfoProvider
import app.device.DeviceInfoProviderImpl
import conversion.toLibraryInfo
import io.heap.core.common.proto.CommonProtos.ApplicationInfo
import io.heap.core.common.proto.CommonProtos.LibraryInfo
import io.heap.core.common.proto.TrackProtos

class InfoBuilder(private val deviceInfoProvider: DeviceInfoProvider) {
    @Volatile
    private var libraryInfoEnabled = false
    @Volatile
    private var deviceInfoEnabled = false

    fun getBaseLibraryInfo(): LibraryInfo = deviceInfoProvider.getSdkInfo().toLibraryInfo()

    fun enableLibraryInfo() {
        libraryInfoEnabled = true
    }

    fun enableDeviceInfo() {
        deviceInfoEnabled = true
    }

    internal fun fill(message: TrackProtos.Message.Builder): TrackProtos.Message.Builder = message.apply {
        if (libraryInfoEnabled) setLibrary(getBaseLibraryInfo())
        if (deviceInfoEnabled) {
            val app = deviceInfoProvider.getAppInfo()
            setApplication(ApplicationInfo.newBuilder().setAppName(app.appName).setAppVersion(app.versionString).setAppId(app.applicationId))
            setDevice(deviceInfoProvider.getDeviceInfo().toCommonDeviceInfo())
        }
    }

    class Provider(private val context: Context) {
        fun create(): InfoBuilder = InfoBuilder(DeviceInfoProviderImpl(context.applicationContext))
    }
}
