/*
 * Holds session replay settings decoded from JSON, mapping snake_case keys to properties; every
 * field has a default, so a payload that omits any key still decodes.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults apply only when a key is absent: both recording qualities fall back to "medium", the
 * rate to 0, and masking rules to MaskingRules().
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.SessionReplay")
data class SessionReplay(
    val endpoint: String = "",
    @SerialName("recording_rate") val recordingRate: Float = 0f,
    @SerialName("record_via_cellular_network") val recordViaCellularNetwork: Boolean = false,
    @SerialName("recording_quality_wifi") val recordingQualityWifi: String = "medium",
    @SerialName("recording_quality_cellular") val recordingQualityCellular: String = "medium",
    @SerialName("blocked_app_versions") val blockedAppVersions: List<String> = listOf(),
    @SerialName("srm_enabled") val srmEnabled: Boolean = false,
    @SerialName("srm_endpoint") val srmEndpoint: String = "",
    @SerialName("user_identifier") val userIdentifier: Boolean = false,
    @SerialName("etr_enabled") val etrEnabled: Boolean = false,
    @SerialName("masking_rules") val maskingRules: MaskingRules = MaskingRules(),
)
