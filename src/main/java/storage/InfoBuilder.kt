/*
 * Builds the library facts that the Heap messages carry: the SDK's own library info. The
 * environment's info settings may turn on library and device info, but every message already takes
 * the library version, the host app and the device from the batch header, so turning them on
 * changes nothing.
 */
package storage

import android.content.Context
import app.device.DeviceInfoProvider
import app.device.DeviceInfoProviderImpl
import conversion.toLibraryInfo
import io.heap.core.common.proto.CommonProtos.LibraryInfo

class InfoBuilder(private val deviceInfoProvider: DeviceInfoProvider) {
    fun getBaseLibraryInfo(): LibraryInfo = deviceInfoProvider.getSdkInfo().toLibraryInfo()

    fun enableLibraryInfo() {}

    fun enableDeviceInfo() {}

    class Provider(private val context: Context) {
        fun create(): InfoBuilder = InfoBuilder(DeviceInfoProviderImpl(context.applicationContext))
    }
}
