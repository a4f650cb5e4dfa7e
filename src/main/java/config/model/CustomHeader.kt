/*
 * A request header that a collection rule collects.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.CustomHeader")
data class CustomHeader(
    @SerialName("header_name") val headerName: String,
    @SerialName("is_encrypted") val isEncrypted: Boolean = false,
    val type: String = "",
)
