/*
 * Keeps the SDK's remote configuration current: one download when activate runs, then one on each
 * later process resume, each as a coroutine on scope. A download comes from
 * ConfigurationDownloader and applyConfiguration parses it with configMapper. When ENABLE_UCSQ is
 * on outside a manual session, probeV3Configuration replaces it with a data-source configuration.
 * SdkStateManager is changed only inside withContext(Dispatchers.Main), each outcome ends in
 * onDownloadComplete, and refreshJob keeps downloads from overlapping.
 */
package app.remoteconfig

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics2.SdkState
import app.device.Logger
import com.solraren.proto.state.v1.RemoteConfig.RemoteConfiguration
import config.model.FeatureFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.state.SdkStateManager
import java.util.concurrent.Executors

/**
 * Handles the download of remote project configuration.
 *
 * Download executes immediately on [activate] and again on every app foreground resume
 * after the first one.
 */
internal class ConfigurationAutoRefresher(
        private val sdkStateManager: SdkStateManager,
        private val configurationDownloader: ConfigurationDownloader,
        private val scope: CoroutineScope =
                CoroutineScope(
                        SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
                ),
        private val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get(),
        private val configMapper: RemoteConfigMapper = RemoteConfigMapper(),
        private val onDownloadComplete: (ConfigurationResult) -> Unit = {},
) {

    // Checked by startDownload; a resume that arrives while this job is still active is dropped,
    // not queued.
    private var refreshJob: Job? = null
    // Starts true because addObserver replays onResume at once when the process is already
    // resumed, and activate has just launched a download, so that first callback is swallowed.
    private var skipNextResume = true

    private val lifecycleObserver =
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    if (skipNextResume) {
                        skipNextResume = false
                        return
                    }
                    startDownload()
                }
            }

    // On success, turns on the hierarchy for the data source id and stores the v3 configuration
    // with the v3 eTag, both on the main thread. A failed download or parse returns Unavailable
    // and stores nothing, not even the package-level configuration.
    private suspend fun probeV3Configuration(
            state: SdkState,
            configuration: RemoteConfiguration,
    ): ConfigurationResult {
        val dataSourceId = configuration.dataSourceId
        Logger.debug(
                "ConfigurationAutoRefresher - enable_ucsq is enabled; probing v3 configuration for data source id $dataSourceId."
        )

        val v3Result =
                configurationDownloader.downloadByDataSourceId(
                        dataSourceId = dataSourceId,
                        uid = state.persistedState.localPaConfig.uid,
                )
        if (v3Result !is ConfigurationResult.Success) {
            Logger.warn("ConfigurationAutoRefresher - v3 configuration unavailable; aborting SDK startup.")
            return ConfigurationResult.Unavailable
        }

        val projectConfig = configMapper.parseProjectConfig(v3Result.config)
        val v3Configuration = projectConfig?.let { configMapper.toRemoteConfiguration(it) }
        if (v3Configuration == null) {
            Logger.warn("ConfigurationAutoRefresher - Failed to parse v3 configuration; aborting SDK startup.")
            return ConfigurationResult.Unavailable
        }
        withContext(Dispatchers.Main) {
            sdkStateManager.autoActivateHierarchy(
                    dataSourceId = dataSourceId,
            )
            sdkStateManager.updateRemoteConfig(
                remoteConfig = v3Configuration,
                eTag = v3Result.eTag,
            )
        }
        return v3Result
    }

    // A body that parseProjectConfig rejects yields Unavailable without touching state. Otherwise
    // the freshly parsed flags, not the ones already in state, decide between probing v3 and
    // storing this configuration with its eTag.
    private suspend fun applyConfiguration(
        state: SdkState,
        result: ConfigurationResult.Success,
    ): ConfigurationResult {
        val projectConfig = configMapper.parseProjectConfig(result.config)
            ?: return ConfigurationResult.Unavailable
        val packageLevelConfiguration = configMapper.toRemoteConfiguration(projectConfig)
        val packageProjectConfig = packageLevelConfiguration.projectConfigurations.getProjectConfig(0)
        // A non-null manualSessionDataSourceId skips the probe, so manual sessions always store the
        // package configuration directly.
        val manualSessionDataSourceId = state.manualSessionDataSourceId

        // Starting: ENABLE_UCSQ is set to be TRUE, and this is not a manual session.
        if (manualSessionDataSourceId == null &&
            FeatureFlagChecker.isEnabled(
                packageProjectConfig,
                FeatureFlag.ENABLE_UCSQ,
                state.defaultUserId,
            )
        ) {
            return probeV3Configuration(state, packageLevelConfiguration)
        }
        withContext(Dispatchers.Main) {
            sdkStateManager.updateRemoteConfig(
                remoteConfig = packageLevelConfiguration,
                eTag = result.eTag,
            )
        }
        return result
    }

    private fun startDownload() {
        if (refreshJob?.isActive == true) {
            Logger.debug("ConfigurationAutoRefresher - Configuration download already in progress. Skipping.")
            return
        }

        refreshJob =
                scope.launch {
                    Logger.info("ConfigurationAutoRefresher - Starting download...")

                    // Checks the state stored before this download, so ENABLE_UCSQ is read from
                    // the previously applied projectConfig.
                    disableCoreHierarchyIfUcsqOff(sdkStateManager.getLiveState())
                    // Read again rather than reusing the earlier snapshot, since
                    // disableCoreHierarchy may have run in between.
                    val state = sdkStateManager.getLiveState()
                    val result =
                            configurationDownloader.download(state)
                    when (result) {
                        is ConfigurationResult.Success -> {
                            val effectiveResult = applyConfiguration(
                                state = state,
                                result = result,
                            )
                            // Reports what applyConfiguration returned, so a failed parse or v3
                            // probe reaches the callback as Unavailable even though the HTTP
                            // download succeeded.
                            onDownloadComplete(effectiveResult)
                        }

                        ConfigurationResult.NotModified -> {
                            // A 304 means the stored configuration still matches the server eTag,
                            // so only its freshness is marked.
                            withContext(Dispatchers.Main) { sdkStateManager.markRemoteConfigUpToDate() }
                            onDownloadComplete(result)
                        }

                        ConfigurationResult.Unavailable -> {
                            // No state changes; only the callback learns of the failure.
                            onDownloadComplete(result)
                        }
                    }
                }
    }

    /** When UCSQ is off, do not keep Core Hierarchy running. */
    private suspend fun disableCoreHierarchyIfUcsqOff(state: SdkState) {
        // True only in a manual session whose stored projectConfig leaves ENABLE_UCSQ off for the
        // default user.
        if (state.isManualSession() &&
                !FeatureFlagChecker.isEnabled(
                        state.projectConfig,
                        FeatureFlag.ENABLE_UCSQ,
                        state.defaultUserId,
                )
        ) {
            Logger.info("ConfigurationAutoRefresher - ENABLE_UCSQ = false, disabling Core Hierarchy auto activation.")
            withContext(Dispatchers.Main) { sdkStateManager.disableCoreHierarchy() }
        }
    }

    /** Activate SDK, downloading project configuration immediately and on each foreground. */
    fun activate() {
        Logger.info("ConfigurationAutoRefresher - Activating...")
        startDownload()
        // Lifecycle observers must be added on the main thread, so registration is posted there
        // while the download already runs.
        scope.launch(Dispatchers.Main.immediate) {
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }
    }
}
