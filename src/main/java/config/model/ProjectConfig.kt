/*
 * The project configuration proper: recording settings, session replay, feature flags and the
 * optional API-error, webview, static-resource and survey sections. Scalar settings missing from
 * the JSON take the SDK's built-in defaults.
 */
package config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solraren.core.config.model.JsonConfig.ProjectConfig")
data class ProjectConfig(
    @SerialName("debug_enabled") val debugEnabled: Boolean = false,
    @SerialName("version_name") val versionName: String = "",
    @SerialName("sample_rate") val sampleRate: Double = 0.0,
    @SerialName("retry_count") val retryCount: Int = 100,
    @SerialName("recording_enabled") val recordingEnabled: Boolean = false,
    @SerialName("batch_size") val batchSize: Int = 1800000,
    @SerialName("feature_toggle") val featureToggle: Boolean = true,
    @SerialName("client_mode") val clientMode: ClientMode = ClientMode(),
    @SerialName("in_app_config") val inAppConfig: InAppConfig = InAppConfig(),
    @SerialName("session_replay") val sessionReplay: SessionReplay = SessionReplay(),
    @SerialName("feature_flags") val featureFlags: List<FeatureFlagConfig> = emptyList(),
    @SerialName("schema_version") val schemaVersion: Long? = null,
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("api_errors") val apiErrors: ApiErrors? = null,
    @SerialName("webview_settings") val webviewSettings: WebviewSettings = WebviewSettings(),
    @SerialName("static_resource_manager") val staticResourceManager: StaticResourceManager = StaticResourceManager(),
    @SerialName("voice_of_customer") val voiceOfCustomer: VoiceOfCustomer? = null,
) {
    /**
     * Checks this configuration against the cs_project_id of the file that holds it: a project_id
     * that is present must name that same project. Throws IllegalArgumentException otherwise.
     */
    fun validate(csProjectId: Int) {
        require(this.projectId == null || this.projectId == csProjectId.toString()) {
            "project_id ${this.projectId} does not match cs_project_id $csProjectId"
        }
    }
}
