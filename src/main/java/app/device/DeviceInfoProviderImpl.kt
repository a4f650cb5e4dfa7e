/*
 * Gathers facts about the host app, the device, this library and the client session. Each fact is
 * computed once, on its first request, and then reused. Each public getter returns a lazy property
 * whose loader reads the package manager, Build constants or the application context. Lookups that
 * can throw are wrapped so that missing data falls back to defaults instead of failing.
 * FactoryImpl builds one provider lazily from the application context and hands that same instance
 * to every caller.
 */
package app.device

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.analytics2.SessionSettings
import app.pageview.PageviewState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo

class DeviceInfoProviderImpl(
    private val appContext: Context,
) : DeviceInfoProvider {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still run each loader only
     * once. The values are never refreshed, so a later app update or configuration change is not
     * reflected.
     */
    private val cachedAppInfo by lazy(::loadAppInfo)
    private val cachedDeviceInfo by lazy(::loadDeviceInfo)
    private val cachedSdkInfo by lazy(::loadSdkInfo)
    private val cachedClientInfo by lazy(::loadClientInfo)

    private fun loadAppInfo(): ApplicationInfo {
        val pm = appContext.packageManager
        val appInfo = appContext.applicationInfo
        val packageName = appContext.packageName
        val packageInfo = loadPackageInfo(pm, packageName)

        val applicationLabel =
            runCatching {
                    pm.getApplicationLabel(appInfo).toString()
                }
                .getOrNull()

        // The name falls back from the label to appInfo.name and then to the package name. The
        // label is skipped when it is null or blank, or when reading it threw.
        val appNameCandidate =
            when {
                !applicationLabel.isNullOrBlank() -> applicationLabel
                appInfo.name != null -> appInfo.name
                else -> packageName
            }

        // A missing package info or a blank versionName gives "unknown", and a missing package
        // info gives version code 0.
        val versionString = packageInfo?.versionName?.takeIf { it.isNotBlank() } ?: "unknown"
        val versionCode = packageInfo?.readVersionCode() ?: 0L

        val targetSdk = appInfo.targetSdkVersion
        // The platform's compileSdkVersion field exists only from API 31 (S), so older devices
        // report 0.
        val compileSdk =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                appInfo.compileSdkVersion
            } else {
                0
            }

        return ApplicationInfo(
            appName = appNameCandidate,
            packageName = packageName,
            versionString = versionString,
            versionCode = versionCode,
            applicationId = packageName,
            minSdkVersion = appInfo.minSdkVersion,
            targetSdkVersion = targetSdk,
            compileSdkVersion = compileSdk,
            kotlinVersion = KotlinVersion.CURRENT.toString(),
        )
    }

    /**
     * The model falls back to an empty string when Build.MODEL or MANUFACTURER is empty, because
     * protobuf setters reject null.
     */
    private fun loadDeviceInfo(): DeviceInfo =
        DeviceInfo.newBuilder()
            .also {
                it.setModel(formatDeviceModel() ?: "")
                it.setOsVersion("Android ${Build.VERSION.RELEASE}")
                it.setManufacturer(Build.MANUFACTURER)
                it.setDeviceType(detectDeviceType(appContext))
            }
            .build()

    private fun loadSdkInfo(): SdkLibraryInfo =
        SdkLibraryInfo(
            name = "android_core",
            version = "0.3.0",
            platform = "Android ${android.os.Build.VERSION.RELEASE}",
            buildNumber = 1000300,
        )

    private fun loadClientInfo(): SessionSettings {
        return PageviewState.invoke(appContext)
    }

    override fun getAppInfo(): ApplicationInfo = cachedAppInfo

    override fun getDeviceInfo(): DeviceInfo = cachedDeviceInfo

    override fun getSdkInfo(): SdkLibraryInfo = cachedSdkInfo

    override fun getClientInfo(): SessionSettings {
        return cachedClientInfo
    }

    /**
     * Uses the flags overload on API 33 and up and the deprecated int overload below it. Any
     * exception, such as the package not being found, yields null.
     */
    private fun loadPackageInfo(pm: PackageManager, packageName: String): PackageInfo? {
        return runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION") pm.getPackageInfo(packageName, 0)
                }
            }
            .getOrNull()
    }

    /**
     * Checks run in priority order: watch, then TV or leanback, then ChromeOS, then automotive,
     * and finally screen width. For example, smallestScreenWidthDp 600 gives tablet, 411 gives
     * mobile, and 0 (undefined) gives unknown.
     */
    private fun detectDeviceType(appContext: Context): DeviceInfo.DeviceType {
        val packageManager = appContext.packageManager
        // ARC features mark Android apps running on ChromeOS
        val hasExtraChromeFeature: Boolean =
            packageManager.hasSystemFeature("org.chromium.arc") ||
                packageManager.hasSystemFeature("org.chromium.arc.device_management")

        val sw = appContext.resources.configuration.smallestScreenWidthDp

        return when {
            packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) -> DeviceInfo.DeviceType.DEVICE_TYPE_WATCH
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) -> DeviceInfo.DeviceType.DEVICE_TYPE_TV
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> DeviceInfo.DeviceType.DEVICE_TYPE_TV
            else ->
                when {
                    hasExtraChromeFeature -> DeviceInfo.DeviceType.DEVICE_TYPE_DESKTOP
                    packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ->
                        DeviceInfo.DeviceType.DEVICE_TYPE_AUTOMOTIVE
                    sw >= 600 -> DeviceInfo.DeviceType.DEVICE_TYPE_TABLET
                    sw > 0 -> DeviceInfo.DeviceType.DEVICE_TYPE_MOBILE
                    else -> DeviceInfo.DeviceType.DEVICE_TYPE_UNKNOWN_UNSPECIFIED
                }
        }
    }

    /**
     * Returns null when either value is empty. Otherwise it strips a leading manufacturer name and
     * capitalizes the rest: manufacturer "maker" with model "Maker one 5" becomes "One 5". If the
     * model does not start with the manufacturer, or is exactly the manufacturer, the whole model
     * is returned with its first character uppercased.
     */
    private fun formatDeviceModel(): String? {
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        if (model.isNullOrEmpty() || manufacturer.isNullOrEmpty()) {
            return null
        }

        return if (model.startsWith(manufacturer, ignoreCase = true) && model.length > manufacturer.length) {
            model.substring(manufacturer.length).trim().let { modelWithoutManufacturer ->
                if (modelWithoutManufacturer.isNotEmpty()) {
                    modelWithoutManufacturer[0].uppercase()
                        .plus(modelWithoutManufacturer.substring(1))
                } else {
                    modelWithoutManufacturer
                }
            }
        } else {
            model.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Keeps one provider per factory, created on the first request from the application context so
     * that no activity context is held.
     */
    class FactoryImpl(context: Context) : DeviceInfoProvider.Factory {
        private val provider = lazy {
            DeviceInfoProviderImpl(
                context.applicationContext
            )
        }

        override val appInfoProvider: DeviceInfoProvider get() = provider.value
    }

    /**
     * From API 28 the long code includes the major version bits; older devices widen the int
     * versionCode.
     */
    private fun PackageInfo.readVersionCode(): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode
        } else {
            @Suppress("DEPRECATION") versionCode.toLong()
        }
    }

    companion object
}
