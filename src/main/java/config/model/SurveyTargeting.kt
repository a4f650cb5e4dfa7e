/*
 * One targeting rule of a survey: the component it looks at, the pattern and how it is matched.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.SurveyTargeting")
data class SurveyTargeting(
    val component: String,
    val pattern: String,
    @SerialName("match_operation") val matchOperation: String,
)
