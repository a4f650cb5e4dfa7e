/*
 * Facts about the host app, the device, this library and the client window, as read once by the
 * implementation. Factory hands out the one provider that the SDK shares.
 */
package app.device

import app.analytics2.SessionSettings
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo

interface DeviceInfoProvider {
    fun getAppInfo(): ApplicationInfo

    fun getDeviceInfo(): DeviceInfo

    fun getSdkInfo(): SdkLibraryInfo

    fun getClientInfo(): SessionSettings

    interface Factory {
        val appInfoProvider: DeviceInfoProvider
    }
}
