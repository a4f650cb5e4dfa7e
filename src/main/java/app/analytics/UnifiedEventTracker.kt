/*
 * Collects the pieces a unified analytics event needs from several coroutines and commits it
 * exactly once. Construction launches two coroutines that resolve context info and screen view
 * info and merge them into the shared eventHeader, while start, updateContextList and
 * setKind each launch a coroutine that stores its own piece. Every path takes the
 * mutex, records its flag or value, and calls buildReadyEvent, which returns an event only when
 * all prerequisites are met and nothing was emitted yet. Callers may call start and the update
 * methods in any order: whichever arrives last triggers the commit, and onCommit is invoked
 * outside the lock.
 */
package app.analytics

import android.content.Context

import app.analytics2.ScreenView
import app.analytics2.SdkState

import app.context.buildContextInfo

import app.device.SdkLibraryInfo

import app.proto.generate
import app.proto.now
import app.proto.toAnalyticsProto
import app.proto.toTimestamp

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ElementNode
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.copy
import com.solraren.proto.unifiedanalytics.ingest.v1.eventHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.eventInfo

import com.google.protobuf.Timestamp

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coroutine based builder for a unified analytics event.
 * This class ensures the event is committed only once it was started, an event builder was provided,
 * and both the context info and the active screen view were resolved.
 * It waits for the 2 coroutines started by the constructor to finish their work before creating the resulting event.
 */
class UnifiedEventTracker private constructor(
    private val sessionState: SdkState,
    private val screenViewBehavior: ScreenViewBehavior,
    private val screenViewResolver: SessionState,
    private val libraryInfo: SdkLibraryInfo?,
    private val timestamp: Date,
    private val onCommit: (EventToCommit) -> Unit,
    private var eventHeader: EventHeader,
    private val batchHeader: BatchHeader,
    private val scope: CoroutineScope,
    private val context: Context
) {
    /**
     * Null means no active contexts are added. The last value stored before emission is the one
     * used.
     */
    private var contextList: List<ElementNode>? = null
    /**
     * Required: while this is null, buildReadyEvent returns null even when everything else is
     * ready.
     */
    private var eventBuilder: ((Event.Builder) -> Unit)? = null

    private var started: Boolean = false
    /**
     * Once true, every later trigger gets null from buildReadyEvent, so onCommit runs at most once
     * per tracker.
     */
    private var emitted: Boolean = false
    private var screenViewResolved: Boolean = false
    private var contextResolved: Boolean = false
    /**
     * Guards eventHeader, contextList, eventBuilder and the four flags, which are touched from
     * separate coroutines.
     */
    private val mutex = Mutex()

    /**
     * Copied into the context info properties when the header is built. An empty map leaves the
     * header untouched.
     */
    private val extras = mutableMapOf<String, String>()

    // constructor starts the needed coroutines
    private val screenViewJob: Job = scope.launch { resolveScreenViewInfo() }
    /**
     * Property initializers run while the instance is constructed, so both resolutions may finish
     * before start is called. The scope must already be active.
     */
    private val contextJob: Job = scope.launch { resolveContextInfo() }

    companion object Factory {
        fun create(
            context: Context,
            state: SdkState,
            screenViewBehavior: ScreenViewBehavior,
            screenViewResolver: SessionState,
            batchHeader: BatchHeader,
            libraryInfo: SdkLibraryInfo?,
            timestamp: Date,
            onCommit: (EventToCommit) -> Unit,
            coroutineScope: CoroutineScope
        ): UnifiedEventTracker {
            // Seeds the header with a generated id, the event time from the given Date and the
            // current client time. sourceLibrary is set only when libraryInfo is non-null.
            val initialEventHeader = eventHeader {
                eventInfo = eventInfo {
                    id = EventIdentifier.newBuilder().generate()
                    time = timestamp.toTimestamp()
                    clientTime = Timestamp.newBuilder().now()
                    libraryInfo?.let { info ->
                        sourceLibrary = info.toAnalyticsProto()
                    }
                }
            }

            return UnifiedEventTracker(
                state,
                screenViewBehavior,
                screenViewResolver,
                libraryInfo,
                timestamp,
                onCommit,
                initialEventHeader,
                batchHeader,
                coroutineScope,
                context
            )
        }
    }

    /**
     * Chooses how resolveScreenViewInfo obtains screen view info: Suppress yields none,
     * UseProvided uses the given info as is, and the two resolver cases differ only in the
     * preferredScreenView they pass.
     */
    sealed class ScreenViewBehavior {
        object Suppress : ScreenViewBehavior()
        object Auto : ScreenViewBehavior()
        data class ResolveWithPreferredScreenView(val screenView: ScreenView) : ScreenViewBehavior()
        data class UseProvided(val screenViewInfo: ScreenviewInfo) : ScreenViewBehavior()
    }

    enum class SessionStatus {
        NOT_TRACKING, NO_SESSION
    }

    enum class ExtendMode {
        EXTEND_OR_CREATE, EXTEND_IF_ACTIVE
    }

    // called from the calling context
    fun start() {
        // Returns immediately. The flag is set later, on the scope, under the mutex.
        scope.launch {
            val readyEvent = mutex.withLock {
                started = true
                buildReadyEvent()
            }
            // The callback runs after the lock is released, so a callback that calls back into
            // this tracker cannot deadlock on the non-reentrant Mutex.
            if (readyEvent != null) {
                onCommit(readyEvent)
            }
        }
    }

    // called from the calling context
    fun updateContextList(list: List<ElementNode>?) {
        scope.launch {
            val readyEvent = mutex.withLock {
                // Replaces the previous list rather than appending to it, and null clears it. Has
                // no effect once the event was emitted.
                contextList = list
                buildReadyEvent()
            }
            if (readyEvent != null) {
                onCommit(readyEvent)
            }
        }
    }

    // called from the calling context
    fun setKind(apply: (Event.Builder) -> Unit) {
        scope.launch {
            val readyEvent = mutex.withLock {
                // A later call replaces an earlier lambda, but only until emission.
                eventBuilder = apply
                buildReadyEvent()
            }
            if (readyEvent != null) {
                onCommit(readyEvent)
            }
        }
    }

    /**
     * For screen view start events, the event takes its identity from the screen view. Its id
     * becomes the screen view id and its timestamp becomes screenStartTime. Without screen view
     * info, the generated id and time are kept.
     */
    private fun applyScreenViewInfo(eventHeader: EventHeader): EventHeader {
        val screenViewInfo = eventHeader.screenviewInfo

        if (!eventHeader.hasScreenviewInfo()) {
            return eventHeader
        }

        return eventHeader.copy {
            eventInfo = eventInfo.copy {
                id = screenViewInfo.id
                time = screenViewInfo.screenStartTime
            }
        }
    }

    /**
     * For session start events, the session id comes from the batch header and the timestamp
     * becomes the session start time, so the event is dated to the session rather than to the
     * creation Date.
     */
    private fun applySessionInfo(eventHeader: EventHeader): EventHeader {
        return eventHeader.copy {
            eventInfo = eventInfo.copy {
                id = id.copy {
                    setEventId(batchHeader.sessionInfo.id.eventId)
                }
                time = batchHeader.sessionInfo.sessionStartTime
            }

            // clear "properties" of the context info for the session start event
            contextInfo = contextInfo.copy {
                // These properties come from the resolved context. Extras are added after this
                // step, so they still appear on a session start event.
                properties.clear()
            }
        }
    }

    /**
     * The caller's lambda runs here on a scratch builder only to learn eventCase, and
     * buildReadyEvent runs it again. It must therefore give the same result on every call.
     */
    private fun buildEventHeader(content: (Event.Builder) -> Unit): EventHeader {
        val builder = Event.newBuilder()
        content(builder)

        var newEventHeader = when (builder.kindCase) {
            Event.KindCase.SESSION_START -> applySessionInfo(eventHeader)
            Event.KindCase.SCREENVIEW_START -> applyScreenViewInfo(eventHeader)
            else -> eventHeader
        }

        // The order is: case-specific fields first, then the active contexts, then the extras.
        newEventHeader = applyContextList(newEventHeader, contextList)
        newEventHeader = applyExtras(newEventHeader, extras)

        return newEventHeader
    }

    private fun applyContextList(
        eventHeader: EventHeader,
        contextList: List<ElementNode>?
    ): EventHeader {
        if (contextList == null) {
            return eventHeader
        }
        return eventHeader.copy {
            contextInfo = contextInfo.copy {
                // Appends to any active contexts already merged from the resolved context info.
                activeContexts.addAll(contextList)
            }
        }
    }

    private fun applyExtras(eventHeader: EventHeader, extras: Map<String, String>): EventHeader {
        if (extras.isEmpty()) {
            return eventHeader
        }
        return eventHeader.copy {
            contextInfo = contextInfo.copy {
                // An extra whose key is already present overwrites the existing property value.
                properties.putAll(extras)
            }
        }
    }

    /**
     * Called only while the mutex is held. A null result means that caller commits nothing.
     */
    private fun buildReadyEvent(): EventToCommit? {
        // if we did not ultimately resolve the screenViewInfo or context info or we did not start, we do not build the proto
        if (!started || emitted || !screenViewResolved || !contextResolved) {
            return null
        }
        // if no event is provided we do not emit an event
        val localEventBuilder = eventBuilder ?: return null

        // Set under the lock before building, so only one of the concurrent triggers can receive a
        // non-null event.
        emitted = true
        val eventHeader = buildEventHeader(localEventBuilder)
        val event = Event.newBuilder().apply {
            localEventBuilder(this)
            // Replaces any header the lambda may have set with the fully merged one.
            setHeader(eventHeader)
        }.build()
        return EventToCommit(event, batchHeader, sessionState)
    }

    private suspend fun resolveContextInfo() {
        try {
            // resolve context info update the global event and data
            val resolvedContextInfo = buildContextInfo(
                context = context,
                sessionState = sessionState,
                timestamp = timestamp
            )

            // Merges into eventHeader under the lock because buildReadyEvent reads it from other
            // coroutines.
            mutex.withLock {
                eventHeader = with(eventHeader.toBuilder()) {
                    mergeContextInfo(resolvedContextInfo)
                }.build()
            }
        } finally {
            // mark the context as resolved and commit the event if it is ready, even on failure
            scope.launch {

                // Reached even when buildContextInfo throws. In that case the event is still
                // emitted, just without resolved context info.
                val readyEvent = mutex.withLock {
                    contextResolved = true
                    buildReadyEvent()
                }
                if (readyEvent != null) {
                    onCommit(readyEvent)
                }
            }
        }
    }

    private suspend fun resolveScreenViewInfo() {
        try {
            // Suppress leaves the header without screen view info. Auto and
            // ResolveWithPreferredScreenView differ only in the preferred screen view handed to
            // the resolver.
            val screenViewInfo: ScreenviewInfo? = when (val screenViewSettings = screenViewBehavior) {
                is ScreenViewBehavior.Suppress -> null
                is ScreenViewBehavior.UseProvided -> screenViewSettings.screenViewInfo
                is ScreenViewBehavior.Auto ->
                    screenViewResolver.resolve(
                        preferredScreenView = null,
                        libraryInfo = libraryInfo,
                        sessionState = sessionState,
                        timestamp = timestamp
                    )
                is ScreenViewBehavior.ResolveWithPreferredScreenView ->
                    screenViewResolver.resolve(
                        preferredScreenView = screenViewSettings.screenView,
                        libraryInfo = libraryInfo,
                        sessionState = sessionState,
                        timestamp = timestamp
                    )
            }

            mutex.withLock {
                // A null result merges nothing. A SCREENVIEW_START event then keeps its generated
                // id and timestamp.
                screenViewInfo?.let {
                    eventHeader = with(eventHeader.toBuilder()) {
                        mergeScreenviewInfo(screenViewInfo)
                    }.build()
                }
            }
        } finally {
            // mark the screen view as resolved and commit the event if it is ready, even on failure
            scope.launch {

                // The flag is set even when resolution throws, so a failure delays the commit but
                // never blocks it forever.
                val readyEvent = mutex.withLock {
                    screenViewResolved = true
                    buildReadyEvent()
                }

                if (readyEvent != null) {
                    onCommit(readyEvent)
                }
            }
        }
    }
}
