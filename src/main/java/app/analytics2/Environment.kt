/*
 * The PA configuration in effect: the local part the host app set at startRecording (environment id,
 * pruning window, initial session metadata) together with the stored remote configuration, and the
 * partial batch header that events of the live session carry. Settings that neither part sets take
 * the SDK's defaults.
 */
package app.analytics2

import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import java.net.MalformedURLException
import java.net.URL

class Environment(
    val local: State.SdkState.LocalPaConfig,
    val remote: RemoteConfig.RemoteConfiguration = RemoteConfig.RemoteConfiguration.getDefaultInstance(),
    val partialBatchHeader: BatchHeader? = null,
) {
    private val projectConfig: RemoteConfig.ProjectConfig
        get() = remote.projectConfigurations.projectConfigList.firstOrNull()
            ?: RemoteConfig.ProjectConfig.getDefaultInstance()

    fun getEnvironmentId(): Long = local.environmentId

    fun getPruning(): Pruning = Pruning(local.lookBackWindow.takeIf { it > 0 } ?: DEFAULT_LOOK_BACK_WINDOW)

    fun getInfoSettings(): InfoSettings = InfoSettings(libraryInfoEnabled = true, deviceInfoEnabled = true)

    fun upload(): Upload = Upload(DEFAULT_UPLOAD_INTERVAL_MS, backgroundUploadsEnabled = false)

    /** Count limit of one upload, and its size limit from the remote batch size. */
    fun batchSettings(): BatchSettings =
        BatchSettings(DEFAULT_COUNT_LIMIT, projectConfig.batchSize.takeIf { it > 0 } ?: DEFAULT_SIZE_LIMIT)

    /** The ingest endpoint named by the remote configuration. */
    fun endpoint(): Endpoint = Endpoint(projectConfig.sessionReplayConfig.projectId)

    override fun equals(other: Any?): Boolean =
        other is Environment && local == other.local && remote == other.remote

    override fun hashCode(): Int = 31 * local.hashCode() + remote.hashCode()

    /** Days of stored data kept back before pruning. */
    class Pruning(private val lookBackWindow: Int) {
        fun getLookBackWindow(): Int = lookBackWindow
    }

    class InfoSettings(private val libraryInfoEnabled: Boolean, private val deviceInfoEnabled: Boolean) {
        fun isLibraryInfoEnabled(): Boolean = libraryInfoEnabled

        fun isDeviceInfoEnabled(): Boolean = deviceInfoEnabled
    }

    class Upload(private val intervalMs: Long, private val backgroundUploadsEnabled: Boolean) {
        fun intervalMs(): Long = intervalMs

        fun backgroundUploadsEnabled(): Boolean = backgroundUploadsEnabled
    }

    class BatchSettings(private val countLimit: Int, private val sizeLimit: Int) {
        fun countLimit(): Int = countLimit

        fun sizeLimit(): Int = sizeLimit
    }

    /** An address that is blank or not a URL leaves the endpoint disabled. */
    class Endpoint(private val address: String) {
        fun baseUrl(): URL? =
            try {
                address.takeIf { it.isNotBlank() }?.let { URL(it) }
            } catch (e: MalformedURLException) {
                null
            }

        fun isEnabled(): Boolean = baseUrl() != null
    }

    companion object {
        const val DEFAULT_LOOK_BACK_WINDOW = 6
        const val DEFAULT_UPLOAD_INTERVAL_MS = 15_000L
        const val DEFAULT_COUNT_LIMIT = 200
        const val DEFAULT_SIZE_LIMIT = 1_048_576
    }
}
