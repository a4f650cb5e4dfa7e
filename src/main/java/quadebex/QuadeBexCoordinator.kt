/*
 * Runs periodic batch uploads on a dedicated handler thread: startUploading stores the
 * collaborators, starts the thread and posts flushTask, which uploads with the config's batch
 * limits and reposts itself. The next delay is intervalMs after success or when offline, and
 * backgroundIntervalMs after a failed upload or a skipped background run. Visibility callbacks
 * flush at once on backgrounding and re-arm the one-time background flush on foregrounding. It
 * allows one start and one stop, never a restart.
 */
package quadebex

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.analytics2.Environment
import lifecycle.AppStateMonitor
import errors.ErrorReporter
import errors.UploadCoordinatorException
import lifecycle.AppStateListener
import app.device.Logger
import sdk.state.SdkStateManager
import upload.DataStoreUploadService
import app.events.api.DataStoreUploaderOperations
import storage.DataUploaderService
import util.ConnectivityChecker
import util.LooperQuitter
import java.util.concurrent.atomic.AtomicBoolean

class QuadeBexCoordinator(context: Context) : DataStoreUploadService, AppStateListener {
    private var baseIntervalMs: Long = Environment.DEFAULT_UPLOAD_INTERVAL_MS
    private var intervalMs: Long = baseIntervalMs
    /**
     * Four times the base, so the default 15,000 ms gives 60,000 ms between runs after a failure
     * or while background uploads are paused.
     */
    private var backgroundIntervalMs: Long = baseIntervalMs * 4
    private var lastRunTime: Long = 0
    /**
     * True from a successful startUploading until stopUploading; flushTask checks it on entry and
     * before reposting itself.
     */
    private val running = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val connectivityChecker = ConnectivityChecker(context)
    private val handlerThread = HandlerThread("heap-net-handler", 10)
    /**
     * Assigned only in startUploading, so reading any of these before a start throws.
     */
    private lateinit var envId: String
    private lateinit var dataUploaderService: DataUploaderService
    private lateinit var dataStoreUploaderOperations: DataStoreUploaderOperations
    private lateinit var handler: Handler
    private lateinit var stateManager: SdkStateManager

    /**
     * Whether the uploader is allowed to perform a one-time final flush
     * after the app moves to background.
     */
    val backgroundUploadsAllowed: AtomicBoolean = AtomicBoolean(true)

    private val flushTask: Runnable = object : Runnable {
        override fun run() {
            try {
                if (!running.get()) return

                // Stop if the SDK has been disabled
                if (ErrorReporter.isDisabled()) {
                    stopUploading()
                    return
                }

                val paConfig = stateManager.paConfig
                val isForegrounded = AppStateMonitor.isForeground()
                val backgroundUploadsEnabled = paConfig.upload().backgroundUploadsEnabled()
                // Background here means not foregrounded and background uploads not enabled; with
                // them enabled, a backgrounded app takes the normal path.
                val isAppInBackground = !isForegrounded && !backgroundUploadsEnabled

                var nextRunDelay = intervalMs
                var successfulUpload = false

                if (isAppInBackground) {
                    // getAndSet consumes the allowance, so only the first background run after it
                    // is re-armed uploads; later runs skip until a foreground transition sets it
                    // true again.
                    val allowedThisTime = backgroundUploadsAllowed.getAndSet(false)
                    if (allowedThisTime) {
                        // One final flush in background
                        Logger.debug("Uploads disabled in background. Allowing one final background flush before pausing.")
                        successfulUpload = dataUploaderService.upload(
                            dataStoreUploaderOperations,
                            stateManager,
                            paConfig.batchSettings().countLimit(),
                            paConfig.batchSettings().sizeLimit()
                        )
                        // With the default base, success keeps the 15,000 ms pace and a failed
                        // final flush waits 60,000 ms.
                        nextRunDelay = if (successfulUpload) intervalMs else backgroundIntervalMs
                    } else {
                        // App is in background and we already allowed the one-time flush.
                        Logger.debug("Uploads disabled in background. Heap will try again later.")
                        nextRunDelay = backgroundIntervalMs
                    }
                } else {
                    if (!connectivityChecker.isConnected()) {
                        // Offline runs keep nextRunDelay at intervalMs and report no success, so
                        // the retry comes at the normal pace rather than the back-off interval.
                        Logger.debug("No active network connection found. Heap will try again later.")
                    } else {
                        successfulUpload = dataUploaderService.upload(
                            dataStoreUploaderOperations,
                            stateManager,
                            paConfig.batchSettings().countLimit(),
                            paConfig.batchSettings().sizeLimit()
                        )
                        nextRunDelay = if (successfulUpload) intervalMs else backgroundIntervalMs
                    }
                }
                onUploadResult(successfulUpload)

                // Stop if the SDK has been disabled
                if (ErrorReporter.isDisabled()) {
                    stopUploading()
                    return
                }

                // Reschedule
                if (running.get()) {
                    lastRunTime = System.currentTimeMillis()
                    handler.postDelayed(this, nextRunDelay)
                }
            } catch (death: ThreadDeath) {
                // ThreadDeath is rethrown so thread termination propagates; any other throwable is
                // reported, and that run then skips the repost.
                throw death
            } catch (t: Throwable) {
                ErrorReporter.report(t)
            }
        }
    }

    /**
     * Returns the current base interval in milliseconds
     */
    override fun getBaseIntervalMs(): Long = baseIntervalMs

    /**
     * Called after every upload run with its result; currently does nothing.
     */
    private fun onUploadResult(success: Boolean) {
    }

    /**
     * Returns the interval used for the next upload.
     */
    fun getNextIntervalMs(): Long = intervalMs

    fun getBackgroundIntervalMs(): Long = backgroundIntervalMs

    /**
     * Resets the base interval and presets the interval for the next upload.
     */
    override fun setBaseIntervalMs(ms: Long) {
        // Zero or negative values are ignored and the previous intervals stay;
        // setBaseIntervalMs(5_000) sets the base and next interval to 5,000 ms and the background
        // interval to 20,000 ms.
        if (ms <= 0) return

        baseIntervalMs = ms
        intervalMs = ms
        backgroundIntervalMs = ms * 4
    }

    /**
     * Called by AppStateMonitor when the host app changes visibility state.
     * We react to background transitions by scheduling a single near-term flush.
     */
    override fun onAppStateChanged(state: AppStateMonitor.AppState) {
        when (state) {
            AppStateMonitor.AppState.VISIBILITY_STATE_APP_BACKGROUND -> {
                // The handler exists only after startUploading, and its looper is quit by
                // stopUploading, hence all three checks.
                if (::handler.isInitialized && running.get() && !stopped.get()) {
                    Logger.info("App moved to background. Scheduling one final upload flush.")
                    // Cancel any scheduled delayed run and flush immediately once.
                    handler.removeCallbacks(flushTask)
                    handler.post(flushTask)
                }
            }
            AppStateMonitor.AppState.VISIBILITY_STATE_APP_FOREGROUND -> {
                // Re-arm the one-time allowance for the next background transition.
                backgroundUploadsAllowed.set(true)
            }
            else -> {}
        }
    }


    override fun startUploading(
        envId: String,
        dataUploaderService: DataUploaderService,
        dataStoreUploaderOperations: DataStoreUploaderOperations,
        stateManager: SdkStateManager
    ): Boolean {
        // A stopped coordinator cannot restart, which also keeps handlerThread from being started
        // twice.
        if (stopped.get()) {
            throw UploadCoordinatorException("Upload coordinator cannot be used after being stopped.")
        }
        if (!running.get()) {
            this.envId = envId
            this.dataUploaderService = dataUploaderService
            this.dataStoreUploaderOperations = dataStoreUploaderOperations
            this.stateManager = stateManager
            running.set(true)

            handlerThread.start()
            // getLooper waits until the started thread has its looper ready.
            handler = Handler(handlerThread.looper)

            // Schedule first run
            handler.postDelayed(flushTask, intervalMs)

            // Register as an observer of AppStateMonitor
            AppStateMonitor.addListener(this)
            return true
        } else {
            Logger.info("Upload coordinator is already running. Call to startUploading will be ignored.")
            return false
        }
    }

    override fun stopUploading() {
        // stopped is set before the running check, so even a stop that throws because nothing was
        // running leaves the coordinator unable to start.
        if (stopped.getAndSet(true)) {
            throw UploadCoordinatorException("Upload coordinator cannot be used after being stopped.")
        }

        if (!running.getAndSet(false)) {
            throw UploadCoordinatorException("Uploader cannot be stopped if it's not running.")
        }

        handler.removeCallbacks(flushTask)

        // Unregister as an observer
        AppStateMonitor.removeListener(this)

        // Stop handler thread
        LooperQuitter.quit(handler.looper)
    }

    class Factory(context: Context) :
        DataStoreUploadService.UploadCoordinatorServiceProvider {
        /**
         * lazy builds one coordinator on first use, so every create call shares the same instance
         * and its single start and stop.
         */
        private val lazyInstance: QuadeBexCoordinator by lazy { QuadeBexCoordinator(context) }

        override fun create(): DataStoreUploadService {
            return getInstance()
        }

        private fun getInstance(): QuadeBexCoordinator {
            return lazyInstance
        }
    }

}
