/*
 * Describes image-masking rules: a list of app strings and an optional mask_all_images flag.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing mask_all_images decodes to null, which is distinct from false.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.MaskingRulesImageMasking")
data class MaskingRulesImageMasking(
    val app: List<String> = emptyList(),
    @SerialName("mask_all_images")
    val maskAllImages: Boolean? = null,
)
