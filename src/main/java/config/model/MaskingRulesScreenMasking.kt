/*
 * Holds screen-masking rules as optional mutable lists of app entries, masked titles and unmasked
 * titles.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each list defaults to null rather than empty, so a missing key decodes differently from an empty
 * array.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.MaskingRulesScreenMasking")
data class MaskingRulesScreenMasking(
    val app: MutableList<String>? = null,
    @SerialName("masked_titles")
    val maskedTitles: MutableList<String>? = null,
    @SerialName("unmasked_titles")
    val unmaskedTitles: MutableList<String>? = null,
)
