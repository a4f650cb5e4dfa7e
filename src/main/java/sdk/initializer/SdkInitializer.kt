/*
 * Sets up the SDK core once per process and delivers it to callers on the main dispatcher. The
 * first call launches setup on a single-thread scope under a mutex. Setup builds the core from the
 * application context, wires the remote config refresher and a config listener, and sets the
 * initialized flag. It then runs the caller's callback and any queued initCallbacks, and only
 * after that activates refresh. Later calls skip setup and just deliver the existing core.
 * Download results come back through notifyRemoteConfigDownloadListeners, which stores the latest
 * result and passes it to registered listeners on the main dispatcher.
 */
package sdk.initializer

import android.content.Context
import config.ConfigEventListener
import app.device.BuildConfigWrapper
import app.device.DeviceInfoProviderImpl
import app.events.store.EventStorage
import http.HttpClient
import app.remoteconfig.ConfigurationAutoRefresher
import app.remoteconfig.ConfigurationDownloader
import app.remoteconfig.ConfigurationResult
import tracking.ActivityTracking
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object SdkInitializer {
    /**
     * Read without the mutex on the fast path, so the write made during setup must be visible to
     * other threads.
     */
    @Volatile
    private var initialized = false
    private val lock = Any()

    /**
     * Built lazily from whatever singleThreadDispatcher holds at first use, so setup and tracker
     * coroutines all run on one thread.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(singleThreadDispatcher)
    }

    private val initMutex = Mutex()

    /**
     * Assigned only inside initMutex during setup, so reading it before setup finishes throws.
     */
    @Volatile
    lateinit var core: StartupEvent

    /**
     * Setup copies and clears this set once and calls each entry after the caller's own callback.
     */
    val initCallbacks = CopyOnWriteArraySet<(StartupEvent) -> Unit>()

    private var lastDownloadResult: ConfigurationResult? = null

    private lateinit var configAutoRefresher: ConfigurationAutoRefresher

    var singleThreadDispatcher: CoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        private set

    var mainDispatcher: CoroutineDispatcher = Dispatchers.Main
        private set

    private val downloadListeners =
        CopyOnWriteArraySet<(StartupEvent, ConfigurationResult) -> Unit>()

    private val cache = ConcurrentHashMap<Any, Any>()

    fun initialize(
        context: Context,
        onInitComplete: (StartupEvent) -> Unit
    ) {
        // The fast path takes no lock and only posts the callback to main, where runCatching
        // swallows any exception it throws.
        if (initialized) {
            scope.launch(mainDispatcher) {
                runCatching { onInitComplete(core) }
            }
            return
        }

        scope.launch {
            // A Mutex fits here because the block suspends in withContext; concurrent first calls
            // wait here and then take the re-check branch.
            initMutex.withLock {
                // double-check inside lock
                if (initialized) {
                    withContext(mainDispatcher) {
                        runCatching { onInitComplete(core) }
                    }
                    return@launch
                }

                // The core and tracker keep the process-wide context rather than the caller's
                // context.
                val appContext =
                    context.applicationContext

                val tracker =
                    ActivityTracking.Tracker(
                        appContext,
                        scope
                    )

                // Build the SDK core
                core = StartupEventImpl(
                    context = appContext,
                    liveActivityTracker = tracker,
                    storeProvider =
                        EventStorage.Provider(appContext),
                    deviceInfoFactory =
                        DeviceInfoProviderImpl.FactoryImpl(appContext)
                )

                // Reuse the same StateManager instance
                val stateManager = core.getStateManager()

                // Build the wrappers
                val httpClient = HttpClient()
                val buildConfigWrapper = BuildConfigWrapper()

                val configurationDownloader =
                    ConfigurationDownloader(
                        httpClient,
                        buildConfigWrapper
                    )

                // Each finished download is reported through notifyRemoteConfigDownloadListeners;
                // refreshing starts only when activate is called below.
                configAutoRefresher =
                    ConfigurationAutoRefresher(
                        sdkStateManager = stateManager,
                        configurationDownloader = configurationDownloader,
                        onDownloadComplete = ::notifyRemoteConfigDownloadListeners
                    )

                val queue = core.eventQueue

                val configListener =
                    ConfigEventListener(
                        queue
                    )

                core.getEventTracker().addConsumer(configListener)

                // Drain the queued callbacks
                val pending =
                    initCallbacks.toList()
                // Clearing right after the snapshot means each queued callback runs at most once.
                initCallbacks.clear()

                // Set before the callbacks run, so any later initialize call takes the fast path.
                initialized = true

                // Run callbacks on main thread
                withContext(mainDispatcher) {
                    runCatching { onInitComplete(core) }
                    for (callback in pending) {
                        runCatching { callback(core) }
                    }
                }

                configAutoRefresher.activate()

            }

        }

    }

    internal fun notifyRemoteConfigDownloadListeners(
        result: ConfigurationResult
    ) {
        // One lock covers both storing the result and copying the listeners, so the two stay
        // consistent with each other.
        val listeners =
            synchronized(
                lock
            ) {
                lastDownloadResult = result
                downloadListeners.toList()
            }

        // Uses the snapshot, so a listener added after this point misses this result; runCatching
        // keeps one failing listener from blocking the rest.
        scope.launch(mainDispatcher) {
            for (listener in listeners) runCatching { listener(core, result) }
        }
    }
}
