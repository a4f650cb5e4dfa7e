/*
 * Decides which remotely configured feature flags apply on this device and logs why each known
 * flag ended up on or off. flagsAvailableFor and blockReason apply the same checks: a minimum SDK
 * version first, then the version ranges that block a flag for the legacy SDK, the csq SDK or the
 * OS. Both share isBlocked and matchesAny, and version matching is left to VersionMatcher. When an
 * SdkState change reports changed features, logFlagStates builds one summary line per FeatureFlag
 * value. For each flag it takes the wording of the reason from explainFlag.
 */
package app.device

import app.analytics2.SdkState
import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.versionConstraintsOrNull
import config.model.FeatureFlag

private fun explainFlag(flag: RemoteConfig.FeatureFlag?, state: SdkState): String {
    // An in-app override outranks everything, so the remote entry and its versions are not
    // consulted at all.
    if (state.featureFlagsOverrideActive) return "in-app override"
    if (flag == null) return "local default"
    val reason = flag.blockReason(
        state.sdkVersion,
        state.csqSdkVersion ?: state.fallbackCsqSdkVersion,
        state.osVersion,
    )
    return reason?.let { "remote config skipped: $it" } ?: "remote config"
}

/**
 * Flags that are enabled but have a null or empty name are dropped, not returned as blanks.
 */
internal fun List<RemoteConfig.FeatureFlag>.enabledFlagNames(): List<String> =
    filter { it.enabled }
        .mapNotNull { it.name?.takeIf { name -> name.isNotEmpty() } }

/**
 * Returns the subset of flags eligible for activation on this device, in the same order they appear
 * in the config.
 */
internal fun RemoteConfig.ProjectConfig.flagsAvailableFor(
    dxaVersion: String?,
    csqVersion: String? = null,
    osVersion: String? = null,
): List<RemoteConfig.FeatureFlag> {
    // With no known SDK version no flag can be checked against its ranges, so none are returned.
    if (dxaVersion.isNullOrEmpty()) return emptyList()

    // A flag passes only if its name lacks the "xpf" prefix, it is enabled, its minimum SDK
    // version is met and none of its ranges blocks it.
    return featureFlagsList
        .filterNot { it.name.startsWith("xpf") }
        .filter { it.enabled }
        .filter { flag ->
            if (flag.hasMinSdkVersion() && !VersionMatcher.satisfies(">=${flag.minSdkVersion}", dxaVersion))
                return@filter false

            !isBlocked(flag, dxaVersion, csqVersion, osVersion)
        }
}

private fun isBlocked(
    flag: RemoteConfig.FeatureFlag,
    dxaVersion: String?,
    csqVersion: String?,
    osVersion: String?,
): Boolean {
    // A flag without version constraints is never blocked.
    val constraints = flag.versionConstraintsOrNull ?: return false
    // Any one list that matches blocks the flag; the lists are checked in order and stop at the
    // first hit.
    return matchesAny(dxaVersion, constraints.nativeSdkLegacyList)
            || matchesAny(csqVersion, constraints.nativeSdkCsqList)
            || matchesAny(osVersion, constraints.nativeOsList)
}

private fun matchesAny(version: String?, ranges: List<String>): Boolean {
    // An unknown version or an empty range list never matches, so a missing csq or OS version
    // cannot block a flag.
    if (version.isNullOrEmpty() || ranges.isEmpty()) return false
    return ranges.any { VersionMatcher.satisfies(it, version) }
}

internal fun SdkState.Change.reportIfUpdated() {
    if (hasFeaturesChanged()) {
        current.enabledFeatures.logFlagStates(current)
    }
}

internal fun Set<FeatureFlag>.logFlagStates(state: SdkState) {
    // With duplicate names in the config, associateBy keeps the last entry for that name.
    val flagsByName = state.projectConfig.featureFlagsList.associateBy { it.name }
    // Iterating every FeatureFlag value rather than the receiver set means disabled flags are
    // listed too, each once.
    val summary = FeatureFlag.values().joinToString(
        prefix = "Feature flags configuration updated:\n",
        separator = "\n",
    ) { ff ->
        val enabled = contains(ff)
        val status = if (enabled) "enabled" else "disabled"
        val flag = flagsByName[ff.getName()]
        val reason = explainFlag(flag, state)
        val icon = if (enabled) "- ✅" else "- ❌"
        "  $icon ${ff.getName()}: $status ($reason)"
    }
    Logger.debug(summary)
}

internal fun RemoteConfig.FeatureFlag.blockReason(
    dxaVersion: String?,
    csqVersion: String?,
    osVersion: String?,
): String? {
    // The checks match flagsAvailableFor in the same order, so the first failing check gives the
    // reason, and null means the flag would be available.
    if (dxaVersion.isNullOrEmpty()) return "SDK version unknown"
    if (hasMinSdkVersion() && !VersionMatcher.satisfies(">=$minSdkVersion", dxaVersion)) {
        return "requires version $minSdkVersion, current $dxaVersion"
    }
    if (isBlocked(this, dxaVersion, csqVersion, osVersion)) {
        return "blocked for current versions"
    }
    return null
}
