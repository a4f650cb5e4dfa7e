/*
 * Maps one ingest Event, with its batch header and library info, onto a TrackProtos.Message
 * builder. populateMessage first copies the shared header, device, session and context fields,
 * then chooses pageview info. It attaches CS properties and a CS path when buildEventCsProperties
 * returns them. It finishes by setting exactly one payload for the event kind.
 * buildEventCsProperties picks the page index and start time, createCsProperties checks the header
 * and computes elapsed time, and buildCsPath joins five of the resulting properties into one
 * string.
 */
package analytics.converters

import app.analytics.PageviewState
import app.analytics.toEventType
import app.time.toEpochMillis
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.google.protobuf.Empty
import com.google.protobuf.Timestamp
import io.heap.core.common.proto.CommonProtos.LibraryInfo
import io.heap.core.common.proto.CommonProtos.PageviewInfo
import io.heap.core.common.proto.TrackProtos
import kotlin.math.max

/**
 * The facade's entry point: fills the given builder through populateMessage and returns it, or
 * null when the event kind has no Message form.
 */
object MessageMapper {
    fun fillMessage(
        builder: TrackProtos.Message.Builder,
        event: Event,
        batchHeader: BatchHeader,
        libraryInfo: LibraryInfo
    ): TrackProtos.Message.Builder? = builder.populateMessage(event, batchHeader, libraryInfo)
}

/**
 * Mutates and returns the receiver itself. A null return means the event was not mapped. Fields
 * written before the kind switch stay on the builder even when an unhandled kind returns null, so
 * callers should discard the builder on null.
 */
fun TrackProtos.Message.Builder.populateMessage(
    event: Event,
    batchHeader: BatchHeader,
    libraryInfo: LibraryInfo
): TrackProtos.Message.Builder? {
    // This check runs before any field is written, so a null returned here leaves the builder
    // exactly as it was.
    if (!batchHeader.environmentInfo.hasEnvironmentId()) return null

    // Populating top-level message fields
    setEnvId(batchHeader.environmentInfo.environmentId.toString())
    setUserId(batchHeader.userInfo.userIdentifier.numericId.toString())
    // The optional field is copied only when this header check passes; otherwise it is left as the
    // builder already had it.
    if (batchHeader.userInfo.hasUserId()) {
        setIdentity(batchHeader.userInfo.userId)
    }
    setId(event.header.eventInfo.id.eventId.toString())
    setTime(event.header.eventInfo.time)

    // Adding the library info
    setLibrary(libraryInfo.toBuilder().setVersion(batchHeader.libraryInfo.libraryVersion).build())

    // Adding batch and event level shared properties
    setApplication(batchHeader.applicationInfo.toCommonApplicationInfo())
    setDevice(batchHeader.deviceInfo.toCommonDeviceInfo())
    setSessionInfo(batchHeader.sessionInfo.toCommonSessionInfo())

    // Adding source library and pageview info
    if (event.header.eventInfo.hasSourceLibrary()) {
        setSourceLibrary(event.header.eventInfo.sourceLibrary.toCommonLibraryInfo())
    }
    // Screenview info on the event always wins. Without it, session start gets no pageview info.
    // Every other kind gets a PageviewInfo from this builder's own pageview id and time, so the result
    // depends on what the builder carried before this call.
    if (event.header.hasScreenviewInfo()) {
        setPageviewInfo(event.header.screenviewInfo.toCommonPageviewInfo())
    } else {
        val eventType = event.kindCase.toEventType()
        if (eventType != PageviewState.SESSION_START) {
            setPageviewInfo(PageviewInfo.newBuilder()
                .setId(this.pageviewInfo.id)
                .setTime(this.pageviewInfo.time)
                .build())
        }
    }

    putAllContextProperties(event.header.contextInfo.propertiesMap.toCommonValueMap())
    addAllActiveContexts(event.header.contextInfo.activeContextsList.map { it.toTrackElementNode() })

    // Set up cs path/props fields
    val csProperties = TrackProtos.CSProperties.newBuilder()
        .buildEventCsProperties(event, batchHeader)
    // Present only when the event has screenview info or is a session start, and both header
    // checks pass. The path is derived from the same built object, so the two always agree.
    if (csProperties != null) {
        setProperties(csProperties)
        setCsPath(csProperties.buildCsPath())
    }

    // The visibility-derived type on innerEvent reaches the message only for kinds that pass
    // innerEvent to setEvent. Session start and screenview start return without it.
    val innerEvent = TrackProtos.Event.newBuilder()

    // Event type from the app visibility state
    innerEvent.setAppVisibility(event.header.contextInfo.appVisibilityState.toTrackEventType())

    // Each handled kind sets one payload and returns this. Any kind not listed falls to the else
    // branch and yields null.
    when (event.kindCase) {
        Event.KindCase.SESSION_START -> {
            setSession(Empty.getDefaultInstance())
            return this
        }
        Event.KindCase.SCREENVIEW_START -> {
            setPageview(Empty.getDefaultInstance())
            return this
        }
        Event.KindCase.APP_VERSION_CHANGE -> {
            val versionChange = TrackProtos.VersionChange.newBuilder()
            // The current version always comes from the batch header. The previous version is set
            // only when the event carries one.
            versionChange.setCurrentVersion(batchHeader.applicationInfo.toCommonApplicationInfo())
            if (event.appVersionChange.hasPreviousVersion()) {
                versionChange.setPreviousVersion(event.appVersionChange.previousVersion.toCommonApplicationInfo())
            }
            innerEvent.setVersionChange(versionChange.build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.CUSTOM_EVENT -> {
            val customEvent = TrackProtos.Event.Custom.newBuilder()

            customEvent.setName(event.customEvent.name)
            customEvent.putAllProperties(event.customEvent.propertiesMap.toCommonValueMap())

            innerEvent.setCustom(customEvent.build())
            setEvent(innerEvent)
            return this
        }
        // Touch, value change, click and submit share the builtin interaction type and differ only
        // in kind. Scroll view page instead uses the custom type with a fixed name.
        Event.KindCase.TOUCH -> {
            val touchEvent = event.touch
            innerEvent.setInteraction(touchEvent.toTrackInteraction(
                kind = TrackProtos.Interaction.KindCase.BUILTIN,
                builtinType = TrackProtos.Interaction.BuiltinKind.BUILTIN_KIND_TOUCH
            ).build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.VALUE_CHANGE -> {
            val valueChangeEvent = event.valueChange
            innerEvent.setInteraction(valueChangeEvent.toTrackInteraction(
                kind = TrackProtos.Interaction.KindCase.BUILTIN,
                builtinType = TrackProtos.Interaction.BuiltinKind.BUILTIN_KIND_CHANGE
            ).build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.CLICK -> {
            val clickEvent = event.click
            innerEvent.setInteraction(clickEvent.toTrackInteraction(
                kind = TrackProtos.Interaction.KindCase.BUILTIN,
                builtinType = TrackProtos.Interaction.BuiltinKind.BUILTIN_KIND_CLICK
            ).build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.SUBMIT -> {
            val submitEvent = event.submit
            innerEvent.setInteraction(submitEvent.toTrackInteraction(
                kind = TrackProtos.Interaction.KindCase.BUILTIN,
                builtinType = TrackProtos.Interaction.BuiltinKind.BUILTIN_KIND_SUBMIT
            ).build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.SCROLL_VIEW_PAGE -> {
            val scrollViewPageEvent = event.scrollViewPage
            innerEvent.setInteraction(scrollViewPageEvent.toTrackInteraction(
                kind = TrackProtos.Interaction.KindCase.CUSTOM,
                customName = "scroll_view_page"
            ).build())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.NOTIFICATION_INTERACTION -> {
            val notificationInteractionEvent = event.notificationInteraction
            innerEvent.setNotificationInteraction(notificationInteractionEvent.toTrackNotificationInteraction())
            setEvent(innerEvent)
            return this
        }
        Event.KindCase.VISIBLE_COMPONENT_TRANSITION -> {
            val componentTransitionEvent = event.visibleComponentTransition
            innerEvent.setComponentTransition(componentTransitionEvent.toComponentTransition())
            setEvent(innerEvent)
            return this
        }
        else -> { return null }
    }
}

/**
 * With screenview info, the index is screenview.index and the start is the screen start time. For a
 * session start without screenview info, the index is fixed at 1 and the start is the session
 * start time. Every other case returns null. The receiver builder is not used.
 */
fun TrackProtos.CSProperties.Builder.buildEventCsProperties(
    event: Event, batchHeader: BatchHeader
): TrackProtos.CSProperties? {

    // Set up cs path/props fields
    if (event.header.hasScreenviewInfo()) {
        val screenview = event.header.screenviewInfo
        return createCsProperties(batchHeader, event.header.eventInfo.time, screenview.index, screenview.screenStartTime)
    } else if (event.kindCase == Event.KindCase.SESSION_START) {
        return createCsProperties(batchHeader, event.header.eventInfo.time, 1, batchHeader.sessionInfo.sessionStartTime)
    }

    return null
}

private fun createCsProperties(
    batchHeader: BatchHeader, eventTimestamp: Timestamp, index: Int, startTime: Timestamp
): TrackProtos.CSProperties? {

    // Return if the required header fields are not set
    if (!batchHeader.environmentInfo.hasFlags()) { return null }

    // Both header checks must pass; if either fails, no properties are produced at all.
    if (!batchHeader.userInfo.userIdentifier.hasStringId()) { return null }

    // Time elapsed since the start, never negative
    val pageLifecycleTime = max(eventTimestamp.toEpochMillis() - startTime.toEpochMillis(), 0L)

    // Every value is stored as a string. For example, an event at 10500 ms with a start at 10000
    // ms gives "500". An event earlier than its start is clamped to "0".
    return TrackProtos.CSProperties.newBuilder()
        .setUserCount(batchHeader.environmentInfo.flags.toString())
        .setVisitorId(batchHeader.userInfo.userIdentifier.stringId)
        .setSessionCount(batchHeader.sessionInfo.index.toString())
        .setScreenCount(index.toString())
        .setElapsedMs(pageLifecycleTime.toString())
        .build()
}

/**
 * Joins user count, visitor id, session count, screen count and elapsed time in that order with
 * "%2F", the percent-encoded slash. Values a, b, c, d and e give "cs:a%2Fb%2Fc%2Fd%2Fe".
 */
private fun TrackProtos.CSProperties.buildCsPath(): String {
    return "cs:$userCount%2F$visitorId%2F$sessionCount%2F$screenCount%2F$elapsedMs"
}
