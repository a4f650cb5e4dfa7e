/*
 * Voice-of-customer settings: the surveys the project runs.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.VoiceOfCustomer")
data class VoiceOfCustomer(
    val surveys: List<Survey> = emptyList(),
)
