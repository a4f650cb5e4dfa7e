/*
 * Groups the four kinds of session replay masking rules; each section may be missing.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.MaskingRules")
data class MaskingRules(
    @SerialName("full_masking") val fullMasking: MaskingRulesFullMasking? = null,
    @SerialName("text_masking") val textMasking: List<MaskingRulesTextMasking>? = null,
    @SerialName("image_masking") val imageMasking: List<MaskingRulesImageMasking>? = null,
    @SerialName("screen_masking") val screenMasking: List<MaskingRulesScreenMasking>? = null,
)
