/*
 * Covers three things: the version pattern language of VersionMatcher, the rules that decide
 * whether a remote feature flag applies to the current SDK, native csq and OS versions, and the
 * log written when the set of enabled features changes. flag() builds RemoteConfig flags with
 * optional minimum SDK and version constraints. The last test feeds a real SdkStateManager three
 * remote configs and reads the "CSQ" log tag. The order of those updates matters, because a log
 * line is expected only when the enabled set changes.
 */
package app.device

import app.analytics2.SdkState.ServiceType
import com.solraren.proto.state.v1.RemoteConfig
import config.model.FeatureFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import persistence.StateStore
import sdk.state.SdkStateManager

/** Version patterns, which remote flags apply, and the log of a change of enabled features. */
@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {

    /**
     * minSdkVersion is set only when given. Version constraints are built only when an OS or csq
     * pattern is given, so a flag without them carries no constraints at all.
     */
    private fun flag(name: String, enabled: Boolean = true, minSdk: String? = null, os: String? = null, csq: String? = null) =
        RemoteConfig.FeatureFlag.newBuilder().setName(name).setEnabled(enabled).apply {
            minSdk?.let { minSdkVersion = it }
            if (os != null || csq != null) {
                versionConstraints = RemoteConfig.VersionConstraints.newBuilder()
                    .apply { os?.let { addNativeOs(it) }; csq?.let { addNativeSdkCsq(it) } }.build()
            }
        }.build()

    @Test
    fun versionPatterns() {
        // Each triple is a pattern, a version and the expected match. Two examples: for ">=1.2 &&
        // <2.0", "2.0" passes the first part but fails "<2.0", so it is false. For "<1.0 ||
        // >=3.0", "3.1" passes the second alternative, so it is true. ">=1.0.0-2" against
        // "1.0.0-1" shows that the suffix after "-" is compared too.
        val cases = listOf(
            Triple("**", "0.0.1", true),
            Triple(">=1.2 && <2.0", "1.5.0", true),
            Triple(">=1.2 && <2.0", "2.0", false),
            Triple("<1.0 || >=3.0", "3.1", true),
            Triple("<1.0 || >=3.0", "2.0", false),
            Triple(">1.2.3", "1.2.3", false),
            Triple("<=1.2", "1.2.0", true),
            Triple(">=1.0.0-2", "1.0.0-1", false),
            Triple("1.*", "1.5", true),
            Triple("1.*", "2.5", false),
            Triple("1.2.3", "1.2.3", true),
        )
        cases.forEach { (pattern, version, expected) ->
            assertEquals("$pattern vs $version", expected, VersionMatcher.satisfies(pattern, version))
        }
    }

    @Test
    fun flagsAvailableForAndBlockReasons() {
        val plain = flag("plain")
        val tooNew = flag("too_new", minSdk = "2.0")
        // The constraint lists versions that block the flag: OS "9" matches "<=9", so this flag is
        // blocked.
        val osBlocked = flag("os_blocked", os = "<=9")
        val csqRange = flag("csq_range", csq = "**")
        val config = RemoteConfig.ProjectConfig.newBuilder()
            .addAllFeatureFlags(listOf(plain, tooNew, osBlocked, flag("off", enabled = false), flag("xpf_web"), csqRange))
            .build()

        // An unknown csq version cannot block a flag.
        assertEquals(listOf("plain", "csq_range"), config.flagsAvailableFor("1.5.0", null, "9").map { it.name })
        // With no SDK version, no flag applies.
        assertEquals(emptyList<Any>(), config.flagsAvailableFor(null, "1.0", "9"))

        assertNull(plain.blockReason("1.5.0", null, "9"))
        assertEquals("SDK version unknown", plain.blockReason(null, null, "9"))
        assertEquals("requires version 2.0, current 1.5.0", tooNew.blockReason("1.5.0", null, "9"))
        assertEquals("blocked for current versions", osBlocked.blockReason("1.5.0", null, "9"))
        // Once csq is known as "3.0", the "**" pattern matches it and blocks the flag.
        assertEquals("blocked for current versions", csqRange.blockReason("1.5.0", "3.0", "9"))

        // The empty name and the disabled flag are both left out.
        assertEquals(listOf("plain"), listOf(plain, flag(""), flag("off", enabled = false)).enabledFlagNames())
    }

    @Test
    fun changeOfEnabledFeaturesLogsOneLinePerFlagWithItsReason() {
        val context = RuntimeEnvironment.getApplication()
        // The state manager is given real persistence and device info from the Robolectric
        // application.
        val m = SdkStateManager(StateStore.StateStoreProvider(context), DeviceInfoProviderImpl.FactoryImpl(context))
        m.startService(ServiceType.PA, "1.0.0", 1_000)
        // Each remote config carries a single ENABLE_UCSQ flag, with an optional minimum SDK
        // version.
        fun remote(minSdk: String?) = RemoteConfig.RemoteConfiguration.newBuilder().setProjectConfigurations(
            RemoteConfig.RemoteConfiguration.ProjectConfigurations.newBuilder().addProjectConfig(
                RemoteConfig.ProjectConfig.newBuilder().addFeatureFlags(flag(FeatureFlag.ENABLE_UCSQ.getName(), minSdk = minSdk))
            )
        ).build()
        fun flagLogs() = ShadowLog.getLogsForTag("CSQ").map { it.msg }.filter { it.startsWith("Feature flags configuration updated:") }

        // The flag turns from off to on at this update, which gives the first log.
        m.updateRemoteConfig(remote(null), timestamp = 2_000)
        m.updateRemoteConfig(remote(null), "same", timestamp = 3_000) // features unchanged: no log
        // The minimum is 2.0 but the running PA service is "1.0.0", so the flag turns off and the
        // second log is written.
        m.updateRemoteConfig(remote("2.0"), timestamp = 4_000)

        val logs = flagLogs()
        assertEquals(2, logs.size)
        // Each of the two logs has a heading line plus one line per FeatureFlag value.
        logs.forEach { assertEquals(1 + FeatureFlag.values().size, it.lines().size) }
        assertTrue(logs[0].contains("✅ enable_ucsq: enabled (remote config)"))
        assertTrue(logs[1].contains("❌ enable_ucsq: disabled (remote config skipped: requires version 2.0, current 1.0.0)"))
        assertFalse(m.getLiveState().enabledFeatures.contains(FeatureFlag.ENABLE_UCSQ))
    }
}
