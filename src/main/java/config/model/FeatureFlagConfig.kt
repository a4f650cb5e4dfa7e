/*
 * One entry of the feature_flags list: the flag's name, whether it is on, the lowest SDK version
 * it needs, and the version ranges it is blocked for.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.FeatureFlag")
data class FeatureFlagConfig(
    val name: String,
    val enabled: Boolean = false,
    @SerialName("min_version") val minVersion: String? = null,
    @SerialName("blocked_versions") val blockedVersions: BlockedVersions? = null,
)
