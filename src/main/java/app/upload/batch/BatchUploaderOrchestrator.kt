/*
 * Runs a background loop that waits, uploads stored events through BatchUploaderService, and picks
 * the next wait from the result. SdkStateManager callbacks all go through handleState, which
 * starts the loop when the state is running and the endpoint is enabled, and stops it otherwise. A
 * running flag, set by startUploading and cleared by stopUploading, keeps at most one loop job
 * alive. An interval change stops the loop first, so the restarted loop uses the new interval at
 * once.
 */
package app.upload.batch

import app.analytics2.SdkState
import app.device.Logger
import app.device.NetworkInfoProvider
import app.events.api.DataStoreUploaderOperations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sdk.state.SdkStateManager
import sdk.state.SdkStateObserver
import sdk.state.Service
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/** Repeatedly uploads events while the SDK state enables data collection. */
internal class BatchUploaderOrchestrator(
    private val uploaderService: BatchUploaderService,
    private val dataStoreUploaderOperations: DataStoreUploaderOperations,
    private val stateManager: SdkStateManager,
    private val networkStatus: NetworkInfoProvider,
    uploadIntervalMs: Long = stateManager.paConfig.upload().intervalMs(),
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SdkStateObserver {
    /**
     * Parallelism of one means a cancelled loop and its replacement never run at the same time on
     * this scope.
     */
    private val scope = CoroutineScope(ioDispatcher.limitedParallelism(1))

    /**
     * Kept mutable because onIntervalChanged replaces it, along with retryIntervalMs.
     */
    private var uploadIntervalMs = uploadIntervalMs

    // Retry interval after a failed cycle is four times the upload interval
    private var retryIntervalMs = this.uploadIntervalMs * 4

    /**
     * Guards startUploading and stopUploading so repeated state callbacks neither launch a second
     * loop nor cancel twice.
     */
    private val running = AtomicBoolean(false)

    /**
     * Read from the current state on every cycle, so a changed endpoint takes effect on the next
     * pass without a restart.
     */
    private val baseUrl: URL?
        get() = stateManager.getLiveState().config().endpoint().baseUrl()

    private var uploadJob: Job? = null

    private val logger = Logger

    init {
        // Registers while the object is still being built, so callbacks may arrive before the
        // constructor finishes.
        this.stateManager.addObserver(this)
    }

    /**
     * The delay comes before each upload, so the first attempt waits one full interval after
     * start.
     */
    private suspend fun runUploadLoop() {
        var interval = selectInterval()
        logger.info("BatchUploaderOrchestrator started with upload interval: $interval ms")

        // Stops when the job is cancelled or when stopUploading clears the flag, whichever happens
        // first.
        while (currentCoroutineContext().isActive && running.get()) {
            delay(interval)

            val url = baseUrl
            // A missing URL or offline network counts as a failure, so the next wait is the longer
            // retry interval.
            val succeeded = if (networkStatus.isOnline() && url != null) {
                uploaderService.uploadInternal(dataStoreUploaderOperations, stateManager.getLiveState(), url)
            } else {
                val reason = if (url == null) "no valid base URL configured" else
                    "no active network connection"
                logger.info(
                    "BatchUploaderOrchestrator: upload cycle skipped – $reason. " +
                        "Nimbus will try again later."
                )
                false
            }

            // For example, with a 30000 ms interval a failed cycle waits 120000 ms, and a
            // successful one waits 30000 ms, or 500 ms when in-app is configured.
            interval = selectInterval(uploadSucceeded = succeeded)
        }
    }

    private fun selectInterval(uploadSucceeded: Boolean = true): Long {
        // On failure, always wait retryInterval regardless of in-app state
        if (!uploadSucceeded) return retryIntervalMs
        return when {
            stateManager.getLiveState().isInAppConfigured() -> 500L
            else -> uploadIntervalMs
        }
    }

    /**
     * Starting is a no-op if the loop already runs, so every callback can call this without
     * checking.
     */
    private fun handleState(state: SdkState) {
        if (state.isStopped() || !state.config().endpoint().isEnabled()) {
            logger.debug(
                "BatchUploaderOrchestrator: Condition not met - " +
                    "state.isFullyStopped: ${state.isStopped()}  " +
                    "isEnabledForCollection is ${
                        state.config().endpoint()
                            .isEnabled()
                    }."
            )
            stopUploading()
        } else {
            startUploading()
        }
    }

    override fun onServicesChanged(
        stateManager: SdkStateManager,
        service: List<Service>,
        change: SdkState.Change
    ) {
        handleState(change.current)
    }

    override fun onStateStopped(stateManager: SdkStateManager, change: SdkState.Change) {
        // Stops first so the loop always ends; handleState then restarts it only if the new state
        // allows.
        stopUploading()
        handleState(change.current)
    }

    override fun onIntervalChanged(stateManager: SdkStateManager, change: SdkState.Change) {
        val newInterval = change.current.effectiveConfig.upload().intervalMs()
        if (newInterval != uploadIntervalMs) {
            logger.info(
                "BatchUploaderOrchestrator: upload interval changed from " +
                    "$uploadIntervalMs ms to $newInterval ms. Restarting upload loop."
            )
            uploadIntervalMs = newInterval
            retryIntervalMs = newInterval * 4
            // Cancels the loop sleeping on the old interval; the handleState call below starts a
            // fresh one.
            stopUploading()
        }
        handleState(change.current)
    }

    override fun onServicesRefreshed(
        stateManager: SdkStateManager,
        service: List<Service>,
        change: SdkState.Change
    ) {
        handleState(change.current)
    }

    /**
     * Starts the batch upload process at regular intervals defined by [uploadIntervalMs].
     *
     * The uploads run within the coroutine on a scheduled basis, and they will continue
     * until [stopUploading] is called.
     *
     * @return `true` if the upload process was successfully started, `false` if it was
     * already running.
     */
    internal fun startUploading(): Boolean {
        if (running.compareAndSet(false, true)) {
            uploadJob = scope.launch {
                runUploadLoop()
            }
            return true
        } else {
            logger.debug(
                "BatchUploaderOrchestrator is already running. Call to startUploading will " +
                    "be ignored."
            )
        }
        return false
    }

    /**
     * Stops the batch upload process.
     *
     * This method cancels the coroutine handling the upload loop and resets the state to not
     * running.
     */
    internal fun stopUploading() {
        // Atomically check & clear the running flag.
        if (running.getAndSet(false)) {
            logger.info("BatchUploaderOrchestrator: stopping upload loop.")
            uploadJob?.cancel()
            uploadJob = null
        }
    }
}
