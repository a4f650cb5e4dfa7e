/*
 * One survey: its ids, how it is shown, where it lives, when it persists, the share of users it
 * targets and its targeting rules.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.Survey")
data class Survey(
    val id: Int,
    val uuid: String,
    @SerialName("display_type") val displayType: String = "",
    @SerialName("created_epoch_time") val createdEpochTime: Long = 0L,
    val url: String = "",
    @SerialName("persist_condition") val persistCondition: String = "",
    @SerialName("targeting_rate") val targetingRate: Float = 0f,
    val targeting: List<SurveyTargeting> = emptyList(),
)
