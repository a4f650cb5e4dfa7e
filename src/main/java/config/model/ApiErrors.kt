/*
 * API-error collection settings: the rules that say which failed requests are collected.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.ApiErrors")
data class ApiErrors(
    @SerialName("collection_rules") val collectionRules: List<CollectionRule> = emptyList(),
)
