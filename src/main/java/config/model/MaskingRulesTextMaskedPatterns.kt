/*
 * Describes one text-masking pattern: a required regex plus optional label and fast_lookup_regex
 * strings.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only regex lacks a default, so JSON without it fails to decode.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.MaskingRulesTextMaskedPatterns")
data class MaskingRulesTextMaskedPatterns (
    val label: String? = null,
    val regex: String,
    @SerialName("fast_lookup_regex")
    val fastLookupRegex: String? = null
)
