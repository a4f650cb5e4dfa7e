/*
 * Turns public tracking calls and SDK state changes into analytics events and hands each committed
 * event to every registered consumer. Each call first resolves a session through the state
 * manager, which yields the current state and a partial batch header. It then builds a
 * UnifiedEventTracker that reads from the shared queue, sets the event kind and starts the tracker
 * on the coroutine scope. A finished event comes back through onCommit, which passes it to the
 * consumers. Most of this work is launched on the scope, which by default runs on the main thread
 * and runs at once when the caller is already there.
 */
package app.analytics

import converters.describe
import converters.toProto
import app.device.SdkLibraryInfo
import app.device.Logger
import android.content.Context
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.CustomEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.ScreenviewStartEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.ScreenviewStartEventDsl
import com.google.protobuf.Empty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import sdk.state.SdkStateManager
import sdk.state.SdkStateObserver
import app.analytics2.ScreenView
import app.analytics2.SdkState
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class EventTracker(
    private val stateManager: SdkStateManager,
    private val applicationContext: Context,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate)
) {

    private val stateListener = StateListener()
    private val screenViewResolver = ScreenViewResolver(stateManager)
    private val eventQueue = SessionState()

    /**
     * The map is used as a concurrent set with Unit values, so adding the same consumer twice
     * still leaves one entry.
     */
    private val consumers = ConcurrentHashMap<EventConsumer, Unit>()

    /**
     * This runs after the fields above are set, so the listener, resolver and queue all exist
     * before the state manager can call back into this instance.
     */
    init {
        stateManager.addObserver(stateListener)
    }

    fun addConsumer(consumer: EventConsumer) {
        consumers[consumer] = Unit
    }

    /**
     * The returned Job lets a caller wait until the queue has really registered the source,
     * because registration happens inside the launched coroutine.
     */
    fun registerSource(source: EventSink): Job =
        coroutineScope.launch {
            eventQueue.registerSource(source)
        }

    /**
     * The tracker comes back without a kind and without being started; the caller must call
     * setKind and then start. The result is null whenever resolveSession finds no session.
     */
    fun createInteractionEvent(
        screenViewBehavior: UnifiedEventTracker.ScreenViewBehavior,
        sdkLibraryInfo: SdkLibraryInfo?,
        timestamp: Date,
        sessionBehavior: UnifiedEventTracker.ExtendMode = UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE
    ): UnifiedEventTracker? {
        val (state, partialBatchHeader) = resolveSession(sessionBehavior, timestamp)
            ?: return null

        return UnifiedEventTracker.create(
            context = applicationContext,
            state = state,
            screenViewBehavior = screenViewBehavior,
            screenViewResolver = eventQueue,
            batchHeader = partialBatchHeader,
            libraryInfo = sdkLibraryInfo,
            timestamp = timestamp,
            onCommit = ::onCommit,
            coroutineScope = coroutineScope
        )
    }

    private fun onCommit(event: EventToCommit) {
        // The consumers are copied before the launch, so the event goes to the consumers
        // registered at commit time, and a consumer added later does not receive it.
        val consumers = consumers.keys.toList()
        coroutineScope.launch {
            consumers.forEach {
                it.onEvent(event.event, event.batchHeader, event.state)
            }
        }
    }

    /** contains all the relevant logic to starting a new or extending an old session.
     * if No Session should be started, null is returned. **/
    fun resolveSession(
        sessionBehavior: UnifiedEventTracker.ExtendMode,
        timestamp: Date
    ): Pair<SdkState, BatchHeader>? {
        // EXTEND_OR_CREATE may open a new session and EXTEND_IF_ACTIVE only extends a live one.
        // Each is paired with the status that picks the log line below when no state comes back.
        val (state, errStatus) = when (sessionBehavior) {
            UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE -> {
                stateManager.extendOrCreateSession(timestamp.time) to
                    UnifiedEventTracker.SessionStatus.NOT_TRACKING
            }
            UnifiedEventTracker.ExtendMode.EXTEND_IF_ACTIVE -> {
                stateManager.extendSession(timestamp.time) to
                    UnifiedEventTracker.SessionStatus.NO_SESSION
            }
        }

        // A null state and a state whose config has no partial header are treated the same way:
        // both log a message and end resolveSession with null.
        val header =
            state?.effectiveConfig?.partialBatchHeader ?:
            run {
                when (errStatus) {
                    UnifiedEventTracker.SessionStatus.NOT_TRACKING -> {
                        Logger.info("The event couldn't be tracked because the SDK isn't tracking")
                    }

                    UnifiedEventTracker.SessionStatus.NO_SESSION -> {
                        Logger.info("The event couldn't be tracked because it used [SessionBehavior.EXTEND_IF_ACTIVE] and there is no active session.")
                    }

                    else -> {}
                }
                // This returns from resolveSession itself, not just from the run block.
                return null
            }

        // The commit time is resolved in a separate coroutine, so the pair below is returned
        // before that work ends.
        coroutineScope.launch {
            screenViewResolver.recordCommitTime(header, timestamp)
        }

        return state to header
    }

    fun trackCustomEvent(
        customName: String,
        properties: Map<String, Any?>,
        screenViewBehavior: UnifiedEventTracker.ScreenViewBehavior,
        sdkLibraryInfo: SdkLibraryInfo?,
        timestamp: Date,
    ) {
        if (customName.isBlank()) {
            Logger.warn("Event name is blank. Ignoring call to trackCustomEvent.")
            return
        }

        // The limit counts UTF-16 code units, so a name of 1015 chars is dropped, and a character
        // outside the BMP uses two units.
        if (customName.length > 1014) {
            Logger.warn("Event name \"$customName\" is too long (exceeds 1014 UTF-16 code units). Ignoring call to trackCustomEvent.")
            return
        }

        // Properties are sanitized once here; the kind lambda only captures the result and
        // converts it to proto when the tracker applies it.
        val sanitizedProperties = properties.sanitizePropertiesForUPD()

        // Custom events always use EXTEND_OR_CREATE and attach no context list.
        trackEvent(
            {
                CustomEvent.newBuilder().apply {
                    name = customName
                    putAllProperties(sanitizedProperties.toProto())
                }.build().let(it::setCustomEvent)
            },
            screenViewBehavior,
            UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE,
            sdkLibraryInfo,
            timestamp,
            null
        )

        // This runs after trackEvent returns, whether or not it found a session.
        Logger.debug("Tracked custom event named \"$customName\".")
    }

    fun trackScreenView(
        screenView: ScreenView,
        timestamp: Date,
        isPreloadedStartScreenview: Boolean,
    ) {
        // A screen view with no info or no batch header is dropped without logging.
        val screenViewInfo = screenView.screenViewInfo ?: return
        val batchHeader = screenView.batchHeader ?: return

        coroutineScope.launch {
            // A null result from resolve skips the event. Otherwise the tracker uses the session
            // timestamp that resolve returns, not the timestamp passed to this method.
            screenViewResolver.resolve(
                screenViewInfo = screenViewInfo,
                batchHeader = batchHeader,
                timestamp = timestamp,
                isPreloadedStartScreenview = isPreloadedStartScreenview,
            )?.let { (sdkState, sessionTimestamp) ->
                val tracker = UnifiedEventTracker.create(
                    context = applicationContext,
                    state = sdkState,
                    screenViewBehavior = UnifiedEventTracker.ScreenViewBehavior.UseProvided(screenViewInfo),
                    screenViewResolver = eventQueue,
                    batchHeader = batchHeader,
                    libraryInfo = screenView.source.libraryInfo,
                    timestamp = sessionTimestamp,
                    onCommit = this@EventTracker::onCommit,
                    coroutineScope = coroutineScope,
                )

                // The screenview kind must be set before start so the started event carries it.
                tracker.setKind { it.screenviewEnd = Empty.getDefaultInstance() }
                tracker.start()
            }
        }
    }

    fun trackEvent(
        kind: (Event.Builder) -> Unit,
        screenViewBehavior: UnifiedEventTracker.ScreenViewBehavior,
        sessionBehavior: UnifiedEventTracker.ExtendMode = UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE,
        sdkLibraryInfo: SdkLibraryInfo?,
        timestamp: Date = Date(),
        context: List<EventContext>? = null
    ) {
        val tracker = createInteractionEvent(
            screenViewBehavior,

            sdkLibraryInfo = sdkLibraryInfo,

            timestamp = timestamp,

            sessionBehavior = sessionBehavior
        )
            ?: run {
                // The message depends only on the requested mode, to match the status that
                // resolveSession logged.
                val message = when (sessionBehavior) {
                    UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE -> {
                        "the event couldn't be tracked because the SDK isn't tracking"
                    }

                    UnifiedEventTracker.ExtendMode.EXTEND_IF_ACTIVE -> {
                        "the event couldn't be tracked because it used [SessionBehavior.EXTEND_IF_ACTIVE] and there is no active session."
                    }
                }

                // With no library info this is null and is logged as the text "null".
                val eventDesc = sdkLibraryInfo?.describe()?.describeLibraryInfo()

                Logger.info("Discarding the following event as a result of $message: $eventDesc")

                return@trackEvent
            }

        coroutineScope.launch {
            // The context list and the kind are applied inside the coroutine, before start, so the
            // started event includes both.
            context?.let(tracker::updateContextList)
            tracker.setKind(kind)

            tracker.start()
        }
    }

    /**
     * onEvent is called from the coroutine scope, once per committed event, with the header and
     * state that were resolved for it.
     */
    interface EventConsumer {
        fun onEvent(
            event: Event,
            batchHeader: BatchHeader,
            state: SdkState
        )
    }

    companion object

    private inner class StateListener : SdkStateObserver {

        override fun onSessionEnd(stateManager: SdkStateManager, change: SdkState.Change) {
            // A new session produces its session start event, an Empty kind stamped with the change
            // time. It suppresses any screen view and may create a session if none is active.
            trackEvent(
                {
                    it.sessionStart = Empty.newBuilder().build()
                },
                UnifiedEventTracker.ScreenViewBehavior.Suppress,
                UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE,
                null,
                Date(change.timestamp),
                null
            )
        }

        override fun onScreenViewUpdated(stateManager: SdkStateManager, change: SdkState.Change) {
            // Updates with no screen view info are ignored, and the library info may be null.
            val screenViewInfo = change.current.screenviewInfo ?: return
            val sourceInfo = change.current.source?.libraryInfo

            val lastViewTimestamp = change.current.lastScreenView?.timestampMillis
            trackEvent(
                {
                    ScreenviewStartEventDsl.create(
                        ScreenviewStartEvent.newBuilder()
                    ).apply {
                        // The start timestamp is set only when a previous screen view exists;
                        // otherwise the builder's default value is kept.
                        if (lastViewTimestamp != null) {
                            timestamp = lastViewTimestamp
                        }
                    }.build().let(it::setScreenviewStart)
                },
                UnifiedEventTracker.ScreenViewBehavior.UseProvided(screenViewInfo),
                UnifiedEventTracker.ExtendMode.EXTEND_OR_CREATE,
                sourceInfo,
                Date(change.timestamp),
                null,
            )
        }
    }
}
