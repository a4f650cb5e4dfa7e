/*
 * Builds the library facts that the Heap messages carry. The SDK's own library info is always
 * there; the environment's info settings may also turn on library and device info for the
 * uploads, which the uploader then reads.
 */
package storage

import android.content.Context
import app.device.DeviceInfoProvider
import app.device.DeviceInfoProviderImpl
import conversion.toLibraryInfo
import io.heap.core.common.proto.CommonProtos.LibraryInfo
import java.util.concurrent.atomic.AtomicBoolean

class InfoBuilder(private val deviceInfoProvider: DeviceInfoProvider) {
    private val libraryInfoEnabled = AtomicBoolean(false)
    private val deviceInfoEnabled = AtomicBoolean(false)

    fun getBaseLibraryInfo(): LibraryInfo = deviceInfoProvider.getSdkInfo().toLibraryInfo()

    fun enableLibraryInfo() {
        libraryInfoEnabled.set(true)
    }

    fun enableDeviceInfo() {
        deviceInfoEnabled.set(true)
    }

    class Provider(private val context: Context) {
        fun create(): InfoBuilder = InfoBuilder(DeviceInfoProviderImpl(context.applicationContext))
    }
}
