/*
 * In-app feature settings: an on/off flag and the app key that goes with it.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.InAppConfig")
data class InAppConfig(
    val enabled: Boolean = false,
    @SerialName("app_key") val appKey: String = "",
)
