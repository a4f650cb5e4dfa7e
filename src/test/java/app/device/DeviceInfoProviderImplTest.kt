/*
 * Checks what the device info factory reports for the app, the device and the SDK under
 * Robolectric. Build values, screen qualifiers, package manager features and application labels
 * are all changed through shadows. provider() builds a new factory on each call, so each read sees
 * the shadow values set just before it. The cases pin how the device model is derived from
 * manufacturer and model, how the device type is chosen from features and then screen width, and
 * how the app name falls back from the label to the package name.
 */
package app.device

import android.app.Application
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoProviderImplTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * A new factory is built on each call, so nothing read earlier is reused.
     */
    private fun provider() = DeviceInfoProviderImpl.FactoryImpl(app).appInfoProvider

    @Test
    fun factoryHandsOutOneProviderWithAppDeviceAndSdkFacts() {
        ShadowBuild.setManufacturer("Maker")
        ShadowBuild.setModel("maker one 5")
        // A smallest width of 411dp, with no special feature set, is expected to give a mobile
        // device.
        RuntimeEnvironment.setQualifiers("sw411dp")
        val factory = DeviceInfoProviderImpl.FactoryImpl(app)

        val provider = factory.appInfoProvider
        // Repeated reads of appInfoProvider from one factory return the same instance.
        assertSame(provider, factory.appInfoProvider)
        assertEquals(app.packageName, provider.getAppInfo().packageName)
        val device = provider.getDeviceInfo()
        // "maker one 5" with maker "Maker" becomes "One 5": the matching maker prefix is dropped,
        // ignoring case, and the rest is capitalized.
        assertEquals("One 5", device.model)
        assertEquals(DeviceType.DEVICE_TYPE_MOBILE, device.deviceType)
        assertEquals("android_core", provider.getSdkInfo().name)
    }

    @Test
    fun deviceTypeFollowsFeaturesBeforeScreenWidth() {
        // All four features are set on every pass. Only the feature of the current case is true,
        // so one case's feature cannot leak into the next.
        val features = listOf(PackageManager.FEATURE_WATCH, PackageManager.FEATURE_LEANBACK, "org.chromium.arc",
            PackageManager.FEATURE_AUTOMOTIVE)
        val cases = listOf(
            PackageManager.FEATURE_WATCH to DeviceType.DEVICE_TYPE_WATCH,
            PackageManager.FEATURE_LEANBACK to DeviceType.DEVICE_TYPE_TV,
            "org.chromium.arc" to DeviceType.DEVICE_TYPE_DESKTOP,
            PackageManager.FEATURE_AUTOMOTIVE to DeviceType.DEVICE_TYPE_AUTOMOTIVE,
            null to DeviceType.DEVICE_TYPE_TABLET,
        )
        // At 600dp with no feature on (the null case), the type is expected to be tablet. Each
        // feature case must win over that width.
        RuntimeEnvironment.setQualifiers("sw600dp")
        cases.forEach { (feature, expected) ->
            features.forEach { shadowOf(app.packageManager).setSystemFeature(it, it == feature) }
            assertEquals("feature $feature", expected, provider().getDeviceInfo().deviceType)
        }
    }

    @Test
    fun modelIsCapitalizedAndKeptWhenItDoesNotStartWithTheMaker() {
        ShadowBuild.setManufacturer("Maker")
        ShadowBuild.setModel("pixel")
        assertEquals("Pixel", provider().getDeviceInfo().model)
        ShadowBuild.setModel("maker")
        // A model equal to the maker is kept whole and capitalized rather than cut down to
        // nothing.
        assertEquals("Maker", provider().getDeviceInfo().model)
        ShadowBuild.setManufacturer("")
        // With an empty manufacturer the model is expected to be empty, even though Build.MODEL is
        // still "maker".
        assertEquals("", provider().getDeviceInfo().model)
    }

    @Test
    fun appNameFallsBackFromLabelToPackageName() {
        app.applicationInfo.nonLocalizedLabel = "Shop"
        assertEquals("Shop", provider().getAppInfo().appName)

        // The label is blank, there is no label resource and no class name, so the package name is
        // expected as the app name.
        app.applicationInfo.nonLocalizedLabel = " "
        app.applicationInfo.labelRes = 0
        app.applicationInfo.name = null
        assertEquals(app.packageName, provider().getAppInfo().appName)
    }
}
