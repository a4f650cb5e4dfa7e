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
    if (!batchHeader.G().v()) return null

    // Populating top-level message fields
    J(batchHeader.G().s().toString())
    U(batchHeader.J().r().r().toString())
    // The optional field is copied only when this header check passes; otherwise it is left as the
    // builder already had it.
    if (batchHeader.J().t()) {
        M(batchHeader.J().s())
    }
    L(event.header.eventInfo.t().r().toString())
    T(event.header.eventInfo.time)

    // Adding the library info
    G(libraryInfo.toBuilder().F(batchHeader.C().z()).build())

    // Adding batch and event level shared properties
    F(batchHeader.applicationInfo.toCommonApplicationInfo())
    I(batchHeader.deviceInfo.toCommonDeviceInfo())
    Q(batchHeader.sessionInfo.toCommonSessionInfo())

    // Adding source library and pageview info
    if (event.header.eventInfo.hasSourceLibrary()) {
        S(event.header.eventInfo.sourceLibrary.toCommonLibraryInfo())
    }
    // Screenview info on the event always wins. Without it, session start gets no pageview info.
    // Every other kind gets a PageviewInfo built from this builder's own D() values, so the result
    // depends on what the builder carried before this call.
    if (event.header.hasScreenviewInfo()) {
        O(event.header.screenviewInfo.toCommonPageviewInfo())
    } else {
        val eventType = event.kindCase.toEventType()
        if (eventType != PageviewState.SESSION_START) {
            O(PageviewInfo.newBuilder()
                .F(this.D().r())
                .G(this.D().s())
                .build())
        }
    }

    E(event.header.contextInfo.propertiesMap.toCommonValueMap())
    C(event.header.contextInfo.activeContextsList.map { it.toTrackElementNode() })

    // Set up cs path/props fields
    val csProperties = TrackProtos.CSProperties.newBuilder()
        .buildEventCsProperties(event, batchHeader)
    // Present only when the event has screenview info or is a session start, and both header
    // checks pass. The path is derived from the same built object, so the two always agree.
    if (csProperties != null) {
        H(csProperties)
        R(csProperties.buildCsPath())
    }

    // The visibility-derived type on innerEvent reaches the message only for kinds that pass
    // innerEvent to K. Session start and screenview start return without it.
    val innerEvent = TrackProtos.Event.newBuilder()

    // Event type from the app visibility state
    innerEvent.C(event.header.contextInfo.appVisibilityState.toTrackEventType())

    // Each handled kind sets one payload and returns this. Any kind not listed falls to the else
    // branch and yields null.
    when (event.kindCase) {
        Event.KindCase.SESSION_START -> {
            P(Empty.getDefaultInstance())
            return this
        }
        Event.KindCase.SCREENVIEW_START -> {
            N(Empty.getDefaultInstance())
            return this
        }
        Event.KindCase.APP_VERSION_CHANGE -> {
            val versionChange = TrackProtos.VersionChange.newBuilder()
            // The current version always comes from the batch header. The previous version is set
            // only when the event carries one.
            versionChange.C(batchHeader.applicationInfo.toCommonApplicationInfo())
            if (event.appVersionChange.hasPreviousVersion()) {
                versionChange.D(event.appVersionChange.previousVersion.toCommonApplicationInfo())
            }
            innerEvent.H(versionChange.build())
            K(innerEvent)
            return this
        }
        Event.KindCase.CUSTOM_EVENT -> {
            val customEvent = TrackProtos.Event.Custom.newBuilder()

            customEvent.D(event.customEvent.s())
            customEvent.C(event.customEvent.propertiesMap.toCommonValueMap())

            innerEvent.E(customEvent.build())
            K(innerEvent)
            return this
        }
        // Touch, value change, click and submit share the builtin interaction type and differ only
        // in kind. Scroll view page instead uses the custom type with a fixed name.
        Event.KindCase.TOUCH -> {
            val touchEvent = event.touch
            innerEvent.F(touchEvent.toTrackInteractionWithDefaults(
                interactionType = TrackProtos.Interaction.c_2.BUILTIN,
                interactionKind = TrackProtos.Interaction.b_2.BUILTIN_KIND_TOUCH
            ).build())
            K(innerEvent)
            return this
        }
        Event.KindCase.VALUE_CHANGE -> {
            val valueChangeEvent = event.valueChange
            innerEvent.F(valueChangeEvent.toTrackInteractionWithDefaults(
                interactionType = TrackProtos.Interaction.c_2.BUILTIN,
                interactionKind = TrackProtos.Interaction.b_2.BUILTIN_KIND_CHANGE
            ).build())
            K(innerEvent)
            return this
        }
        Event.KindCase.CLICK -> {
            val clickEvent = event.click
            innerEvent.F(clickEvent.toTrackInteractionWithDefaults(
                interactionType = TrackProtos.Interaction.c_2.BUILTIN,
                interactionKind = TrackProtos.Interaction.b_2.BUILTIN_KIND_CLICK
            ).build())
            K(innerEvent)
            return this
        }
        Event.KindCase.SUBMIT -> {
            val submitEvent = event.submit
            innerEvent.F(submitEvent.toTrackInteractionWithDefaults(
                interactionType = TrackProtos.Interaction.c_2.BUILTIN,
                interactionKind = TrackProtos.Interaction.b_2.BUILTIN_KIND_SUBMIT
            ).build())
            K(innerEvent)
            return this
        }
        Event.KindCase.SCROLL_VIEW_PAGE -> {
            val scrollViewPageEvent = event.scrollViewPage
            innerEvent.F(scrollViewPageEvent.toTrackInteractionWithDefaults(
                interactionType = TrackProtos.Interaction.c_2.CUSTOM,
                name = "scroll_view_page"
            ).build())
            K(innerEvent)
            return this
        }
        Event.KindCase.NOTIFICATION_INTERACTION -> {
            val notificationInteractionEvent = event.notificationInteraction
            innerEvent.G(notificationInteractionEvent.toTrackNotificationInteraction())
            K(innerEvent)
            return this
        }
        Event.KindCase.VISIBLE_COMPONENT_TRANSITION -> {
            val componentTransitionEvent = event.visibleComponentTransition
            innerEvent.D(componentTransitionEvent.toComponentTransition())
            K(innerEvent)
            return this
        }
        else -> { return null }
    }
}

/**
 * With screenview info, the index is screenview.F() and the start is the screen start time. For a
 * session start without screenview info, the index is fixed at 1 and the start is the session
 * start time. Every other case returns null. The receiver builder is not used.
 */
fun TrackProtos.CSProperties.Builder.buildEventCsProperties(
    event: Event, batchHeader: BatchHeader
): TrackProtos.CSProperties? {

    // Set up cs path/props fields
    if (event.header.hasScreenviewInfo()) {
        val screenview = event.header.screenviewInfo
        return createCsProperties(batchHeader, event.header.eventInfo.time, screenview.F(), screenview.screenStartTime)
    } else if (event.kindCase == Event.KindCase.SESSION_START) {
        return createCsProperties(batchHeader, event.header.eventInfo.time, 1, batchHeader.sessionInfo.sessionStartTime)
    }

    return null
}

private fun createCsProperties(
    batchHeader: BatchHeader, eventTimestamp: Timestamp, index: Int, startTime: Timestamp
): TrackProtos.CSProperties? {

    // Return if the required header fields are not set
    if (!batchHeader.G().t()) { return null }

    // Both header checks must pass; if either fails, no properties are produced at all.
    if (!batchHeader.J().r().t()) { return null }

    // Time elapsed since the start, never negative
    val pageLifecycleTime = max(eventTimestamp.toEpochMillis() - startTime.toEpochMillis(), 0L)

    // Every value is stored as a string. For example, an event at 10500 ms with a start at 10000
    // ms gives "500". An event earlier than its start is clamped to "0".
    return TrackProtos.CSProperties.newBuilder()
        .C(batchHeader.G().r().toString())
        .G(batchHeader.J().r().s())
        .E(batchHeader.sessionInfo.t().toString())
        .D(index.toString())
        .F(pageLifecycleTime.toString())
        .build()
}

/**
 * Joins t, y, w, v and x in that order with "%2F", the percent-encoded slash. Values a, b, c, d
 * and e give "cs:a%2Fb%2Fc%2Fd%2Fe".
 */
private fun TrackProtos.CSProperties.buildCsPath(): String {
    return "cs:${t()}%2F${y()}%2F${w()}%2F${v()}%2F${x()}"
}
