/*
 * Whether a client mode is on, and which one.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.ClientMode")
data class ClientMode(
    val enabled: Boolean = false,
    val mode: String = "",
)
