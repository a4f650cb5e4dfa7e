/*
 * A path into a request or response body that a collection rule reads.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.BodyAttributePath")
data class BodyAttributePath(
    val path: String,
    @SerialName("is_encrypted") val isEncrypted: Boolean = false,
    @SerialName("is_primary") val isPrimary: Boolean = false,
    val type: String = "",
)
