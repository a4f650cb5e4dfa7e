/*
 * Version ranges that block a feature flag, one list per kind of version; a missing list blocks
 * nothing.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.BlockedVersions")
data class BlockedVersions(
    @SerialName("native_sdk_legacy") val nativeSdkLegacy: List<String>? = null,
    @SerialName("native_sdk_csq") val nativeSdkCsq: List<String>? = null,
    @SerialName("xpf_sdk") val xpfSdk: List<String>? = null,
    @SerialName("native_os") val nativeOs: List<String>? = null,
    @SerialName("xpf_framework") val xpfFramework: List<String>? = null,
)
