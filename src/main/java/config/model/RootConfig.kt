/*
 * Holds the top-level JSON configuration: a required numeric project id, an optional environment
 * id, and the nested project configurations.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName sets the name kotlinx.serialization uses for this type's descriptor.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.RootConfig")
data class RootConfig(
    @SerialName("cs_project_id") val csProjectId: Int,
    @SerialName("environment_id") val environmentId: String? = null,
    @SerialName("project_configurations") val projectConfigurations: ProjectConfigurations,
)
