/*
 * Whether static resources are fetched, and the address they come from.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.StaticResourceManager")
data class StaticResourceManager(
    val enabled: Boolean = false,
    @SerialName("base_url") val baseUrl: String = "",
)
