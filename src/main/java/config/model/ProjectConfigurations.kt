/*
 * Wraps the one project configuration of a config file under the key config.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.ProjectConfigurations")
data class ProjectConfigurations(
    val config: ProjectConfig,
)
