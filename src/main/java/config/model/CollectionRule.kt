/*
 * One API-error collection rule: which url, status code and body content it matches, and which
 * parts of the request and response it collects.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.CollectionRule")
data class CollectionRule(
    val url: String? = null,
    @SerialName("status_code") val statusCode: Int? = null,
    @SerialName("body_content") val bodyContent: String? = null,
    @SerialName("collect_query_params") val collectQueryParams: Boolean = false,
    @SerialName("collect_request_body") val collectRequestBody: Boolean = false,
    @SerialName("collect_response_body") val collectResponseBody: Boolean = false,
    @SerialName("body_attribute_paths") val bodyAttributePaths: List<BodyAttributePath> = emptyList(),
    @SerialName("custom_headers") val customHeaders: List<CustomHeader> = emptyList(),
)
