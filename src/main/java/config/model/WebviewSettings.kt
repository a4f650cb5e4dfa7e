/*
 * Webview settings; both values are optional.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the webview_settings key is missing, ProjectConfig uses a default instance of this class,
 * so callers see both fields as null.
 */
@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.WebviewSettings")
data class WebviewSettings(
    @SerialName("user_agent") val userAgent: String? = null,
    @SerialName("cache_size") val cacheSize: Int? = null,
)
