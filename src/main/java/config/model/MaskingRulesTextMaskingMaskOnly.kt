/*
 * Nested mask_only block of the text-masking config.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys default to false and an empty list, and an explicit JSON null is still accepted.
 */
@Serializable
@SerialName("com.example.core.config.model.JsonConfig.MaskingRulesTextMaskingMaskOnly")
data class MaskingRulesTextMaskingMaskOnly(
    @SerialName("mask_input_fields")
    val maskInputFields: Boolean? = false,
    @SerialName("masked_patterns")
    val maskedPatterns: List<MaskingRulesTextMaskedPatterns>? = emptyList(),
)
