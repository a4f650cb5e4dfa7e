/*
 * Describes full-masking rules as three string lists, keyed app, sdk and flutter_plugin in JSON.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys give empty lists, but an explicit JSON null stays null.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.MaskingRulesFullMasking")
data class MaskingRulesFullMasking(
    val app: List<String>? = emptyList(),
    val sdk: List<String>? = emptyList(),
    @SerialName("flutter_plugin")
    val flutterPlugin: List<String>? = emptyList(),
)
