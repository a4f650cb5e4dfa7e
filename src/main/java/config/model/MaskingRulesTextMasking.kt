/*
 * Text-masking section of the JSON config, decoded by kotlinx.serialization from snake_case keys.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as null flags, an empty app list and no mask_only.
 */
@Serializable
@SerialName("com.example.core.config.model.JsonConfig.MaskingRulesTextMasking")
data class MaskingRulesTextMasking(
    @SerialName("is_enabled")
    val isEnabled: Boolean? = null,
    @SerialName("app")
    val app: List<String> = emptyList(),
    @SerialName("mask_all_text")
    val maskAllText: Boolean? = null,
    @SerialName("mask_only")
    val maskOnly: MaskingRulesTextMaskingMaskOnly? = null,
)
