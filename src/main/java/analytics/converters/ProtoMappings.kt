/*
 * Converts ingest-side protobuf messages into the Common and Track message types through Kotlin
 * extension functions, with no state kept between calls. Each converter creates a fresh builder,
 * copies fields across, and calls build(), except the interaction converter, which returns the
 * open builder. Nested data goes through the other converters here, so element nodes, URLs, value
 * maps and enums share one set of helpers. Optional fields are copied only when a guard method on
 * the source returns true, and the enum mappers fold unrecognized or unmatched values into an
 * unknown constant.
 */
package analytics.converters

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ApplicationInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ElementNode
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ScreenCustomVariable
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.URL
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.InteractionEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.NotificationInteraction
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.VisibleComponentTransitionEvent
import io.heap.core.common.proto.CommonProtos as Common
import io.heap.core.common.proto.TrackProtos.ComponentTransition
import io.heap.core.common.proto.TrackProtos.ElementNode as TrackElementNode
import io.heap.core.common.proto.TrackProtos.Event
import io.heap.core.common.proto.TrackProtos.Interaction
import io.heap.core.common.proto.TrackProtos.NotificationInteraction as TrackNotificationInteraction
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.AppVisibilityState as SdkAppVisibility

/**
 * All three fields are copied with no guard, so each is always set on the result.
 */
internal fun ApplicationInfo.toCommonApplicationInfo(): Common.ApplicationInfo =
    Common.ApplicationInfo.newBuilder()
        .run {
            setAppName(this@toCommonApplicationInfo.appName)
            setAppVersion(this@toCommonApplicationInfo.appVersion)
            setAppId(this@toCommonApplicationInfo.appId)
        }
        .build()

/**
 * Maps many source types onto fewer target types, so the mapping cannot be reversed; for example
 * DEVICE_TYPE_TABLET_WEB and DEVICE_TYPE_TABLET both become DEVICE_TYPE_TABLET.
 */
internal fun DeviceInfo.DeviceType.toCommonDeviceType(): Common.DeviceInfo.DeviceType =
    when (this) {
        // UNRECOGNIZED is the value a protobuf enum reports for a number it does not know, so it
        // is grouped with the explicit unknown value.
        DeviceInfo.DeviceType.UNRECOGNIZED,
        DeviceInfo.DeviceType.DEVICE_TYPE_UNKNOWN_UNSPECIFIED -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_UNKNOWN_UNSPECIFIED
        }

        // Web and non-web variants are merged, so the result cannot tell them apart.
        DeviceInfo.DeviceType.DEVICE_TYPE_MOBILE,
        DeviceInfo.DeviceType.DEVICE_TYPE_MOBILE_WEB -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_MOBILE
        }

        DeviceInfo.DeviceType.DEVICE_TYPE_TABLET,
        DeviceInfo.DeviceType.DEVICE_TYPE_TABLET_WEB -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_TABLET
        }

        DeviceInfo.DeviceType.DEVICE_TYPE_DESKTOP,
        DeviceInfo.DeviceType.DEVICE_TYPE_DESKTOP_WEB -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_DESKTOP
        }

        DeviceInfo.DeviceType.DEVICE_TYPE_TV -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_TV
        }

        DeviceInfo.DeviceType.DEVICE_TYPE_WATCH -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_WATCH
        }

        DeviceInfo.DeviceType.DEVICE_TYPE_AUTOMOTIVE -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_AUTOMOTIVE
        }

        // A headset has no target constant of its own and is reported as mobile.
        DeviceInfo.DeviceType.DEVICE_TYPE_HEADSET -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_MOBILE
        }

        else -> {
            Common.DeviceInfo.DeviceType.DEVICE_TYPE_UNKNOWN_UNSPECIFIED
        }
    }

/**
 * The device type always goes through toCommonDeviceType, so the result never carries a type value
 * outside that mapping.
 */
internal fun DeviceInfo.toCommonDeviceInfo(): Common.DeviceInfo =
    Common.DeviceInfo.newBuilder()
        .setModel(model)
        .setOsVersion(osVersion)
        .setType(deviceType.toCommonDeviceType())
        .run {
            // Inside run, this is the builder and this@toCommonDeviceInfo is the source. The else
            // branch returns the builder unchanged, so the chain continues and the field stays at
            // its builder default.
            if (this@toCommonDeviceInfo.hasCarrier()) {
                setCarrier(this@toCommonDeviceInfo.carrier)
            } else this
        }
        .run {
            if (this@toCommonDeviceInfo.hasAppSetId()) {
                setAppSetId(this@toCommonDeviceInfo.appSetId)
            } else this
        }
        .build()

/**
 * Three fields are copied with no guard.
 */
internal fun LibraryInfo.toCommonLibraryInfo(): Common.LibraryInfo =
    Common.LibraryInfo.newBuilder()
        .setName(libraryName)
        .setPlatform(libraryPlatform)
        .setVersion(libraryVersion)
        .build()

/**
 * Four fields are copied one to one with no guard.
 */
internal fun URL.toCommonPageUrl(): Common.PageviewInfo.Url =
    Common.PageviewInfo.Url.newBuilder()
        .setPath(path)
        .setDomain(host)
        .setHash(fragment)
        .setQuery(query)
        .build()

/**
 * The first field is the string form of a nested value. Source properties and custom variables are
 * converted by the map helpers further down, so both follow their rules on keys and duplicates.
 */
internal fun ScreenviewInfo.toCommonPageviewInfo(): Common.PageviewInfo =
    Common.PageviewInfo.newBuilder()
        .setId(id.eventId.toString())
        .run {
            // Each guarded field is copied only when the matching source check returns true.
            // Otherwise the target keeps its default.
            if (this@toCommonPageviewInfo.hasComponentOrClassName()) {
                setViewController(this@toCommonPageviewInfo.componentOrClassName)
            } else this
        }
        .putAllSourceProperties(sourcePropertiesMap.toCommonValueMap())
        .putAllProperties(customVariablesList.toCommonCustomVariablesMap())
        .run {
            if (this@toCommonPageviewInfo.hasTitle()) {
                setTitle(this@toCommonPageviewInfo.title)
            } else this
        }
        .setTime(screenStartTime)
        .run {
            // The URL is converted only when present, which avoids building a Common URL from an
            // empty source message.
            if (this@toCommonPageviewInfo.hasUrl()) {
                setUrl(this@toCommonPageviewInfo.url.toCommonPageUrl())
            } else this
        }
        .build()

/**
 * The first field is stored as the toString form of a nested value, as in toCommonPageviewInfo.
 */
internal fun SessionInfo.toCommonSessionInfo(): Common.SessionInfo =
    Common.SessionInfo.newBuilder()
        .setId(id.eventId.toString())
        .setStartTime(sessionStartTime)
        .build()

/**
 * Both lists are mapped element by element in order. Empty source lists give empty target lists.
 */
internal fun VisibleComponentTransitionEvent.toComponentTransition(): ComponentTransition =
    ComponentTransition.newBuilder()
        .addAllInvisibleToVisible(invisibleToVisibleList.map { it.toTrackElementNode() })
        .addAllVisibleToInvisible(visibleToInvisibleList.map { it.toTrackElementNode() })
        .build()

/**
 * Six optional fields are each copied only when their check on the source returns true. Attributes
 * are always converted, and an empty map gives an empty map.
 */
internal fun ElementNode.toTrackElementNode(): TrackElementNode =
    TrackElementNode.newBuilder()
        .run {
            if (this@toTrackElementNode.hasReference()) {
                setReference(this@toTrackElementNode.reference)
            } else this
        }
        .run {
            if (this@toTrackElementNode.hasId()) {
                setId(this@toTrackElementNode.id)
            } else this
        }
        .run {
            if (this@toTrackElementNode.hasName()) {
                setName(this@toTrackElementNode.name)
            } else this
        }
        .run {
            if (this@toTrackElementNode.hasText()) {
                setText(this@toTrackElementNode.text)
            } else this
        }
        .run {
            if (this@toTrackElementNode.hasClassName()) {
                setClassName(this@toTrackElementNode.className)
            } else this
        }
        .run {
            if (this@toTrackElementNode.hasAccessibilityLabel()) {
                setAccessibilityLabel(this@toTrackElementNode.accessibilityLabel)
            } else this
        }
        .putAllAttributes(attributesMap.toCommonValueMap())
        .build()

/**
 * Any value other than foregrounded or backgrounded, including UNRECOGNIZED, becomes
 * APP_VISIBILITY_UNKNOWN_UNSPECIFIED.
 */
internal fun SdkAppVisibility.toTrackEventType(): Event.AppVisibility =
    when (this) {
        SdkAppVisibility.UNRECOGNIZED,
        SdkAppVisibility.APP_VISIBILITY_UNKNOWN_UNSPECIFIED -> {
            Event.AppVisibility.APP_VISIBILITY_UNKNOWN_UNSPECIFIED
        }

        SdkAppVisibility.APP_VISIBILITY_FOREGROUNDED -> {
            Event.AppVisibility.APP_VISIBILITY_FOREGROUNDED
        }

        SdkAppVisibility.APP_VISIBILITY_BACKGROUNDED -> {
            Event.AppVisibility.APP_VISIBILITY_BACKGROUNDED
        }

        else -> {
            Event.AppVisibility.APP_VISIBILITY_UNKNOWN_UNSPECIFIED
        }
    }

/**
 * Returns an unbuilt builder, so the caller can set more fields and must call build() itself. The
 * nodes list is converted in order by toTrackElementNode.
 */
internal fun InteractionEvent.toTrackInteraction(
    kind: Interaction.KindCase,
    builtinType: Interaction.BuiltinKind? = null,
    customName: String? = null
): Interaction.Builder =
    Interaction.newBuilder()
        .apply {
            // Only the argument that matches kind is applied. With BUILTIN a customName is
            // ignored, a null argument sets nothing, and any other kind sets neither field.
            when (kind) {
                Interaction.KindCase.BUILTIN -> builtinType?.let { setBuiltin(it) }
                Interaction.KindCase.CUSTOM -> customName?.let { setCustom(it) }
                else -> {}
            }
        }
        // Placeholder text and page index are sent along as extra properties.
        .putAllProperties(sourcePropertiesMap.toCommonValueMap().toMutableMap().apply {
            // The source map is copied into a mutable map first, so the source message is not
            // touched. The two extra entries are added after the source properties, so they
            // replace any source property with the same key.
            if (hasPlaceholderText()) {
                val placeholderText = Common.Value.newBuilder()
                    .setString(this@toTrackInteraction.placeholderText)
                    .build()
                // The text is wrapped in a string Value, like every other property.
                put("placeholder_text", placeholderText)
            }
        }.apply {
            // The page index is stored as text; for example, a value of 3 is sent as the string
            // "3".
            if (hasPageIndex()) {
                val pageIndex = Common.Value.newBuilder()
                    .setString(this@toTrackInteraction.pageIndex.toString())
                    .build()
                // It is added after placeholder_text, so both keys can appear together when both
                // checks are true.
                put("page_index", pageIndex)
            }
        })
        .run { if (this@toTrackInteraction.hasCallbackName()) setCallbackName(this@toTrackInteraction.callbackName) else this }
        .run { if (this@toTrackInteraction.hasSourceName()) setSourceName(this@toTrackInteraction.sourceName) else this }
        .addAllNodes(nodesList.map { it.toTrackElementNode() })

/**
 * SOURCE_UNKNOWN, UNRECOGNIZED and any value with no case here all give TRACK SOURCE_UNKNOWN. The
 * other four sources map to the constant of the same name.
 */
internal fun NotificationInteraction.Source.toTrackNotificationSource(): TrackNotificationInteraction.Source =
    when (this) {
        NotificationInteraction.Source.UNRECOGNIZED,
        NotificationInteraction.Source.SOURCE_UNKNOWN ->
            TrackNotificationInteraction.Source.SOURCE_UNKNOWN

        NotificationInteraction.Source.SOURCE_PUSH_SERVICE ->
            TrackNotificationInteraction.Source.SOURCE_PUSH_SERVICE

        NotificationInteraction.Source.SOURCE_GEOFENCE ->
            TrackNotificationInteraction.Source.SOURCE_GEOFENCE

        NotificationInteraction.Source.SOURCE_CALENDAR ->
            TrackNotificationInteraction.Source.SOURCE_CALENDAR

        NotificationInteraction.Source.SOURCE_TIME_INTERVAL ->
            TrackNotificationInteraction.Source.SOURCE_TIME_INTERVAL

        else ->
            TrackNotificationInteraction.Source.SOURCE_UNKNOWN
    }

/**
 * The source is always set through toTrackNotificationSource. The five optional fields that follow
 * are copied only when their check returns true.
 */
internal fun NotificationInteraction.toTrackNotificationInteraction(): TrackNotificationInteraction =
    TrackNotificationInteraction.newBuilder()
        .setSource(notificationSource.toTrackNotificationSource())
        .run {
            // The else branch returns the builder unchanged so the chain can go on to the next
            // guard.
            if (this@toTrackNotificationInteraction.hasTitle()) {
                setTitle(this@toTrackNotificationInteraction.title)
            } else {
                this
            }
        }
        .run {
            if (this@toTrackNotificationInteraction.hasBody()) {
                setBody(this@toTrackNotificationInteraction.body)
            } else {
                this
            }
        }
        .run {
            if (this@toTrackNotificationInteraction.hasAction()) {
                setAction(this@toTrackNotificationInteraction.action)
            } else {
                this
            }
        }
        .run {
            if (this@toTrackNotificationInteraction.hasCategory()) {
                setCategory(this@toTrackNotificationInteraction.category)
            } else {
                this
            }
        }
        .run {
            if (this@toTrackNotificationInteraction.hasComponent()) {
                setComponent(this@toTrackNotificationInteraction.component)
            } else {
                this
            }
        }
        .build()

/**
 * Only the string accessor of the source is read, and the result is always built with setString.
 */
internal fun Value.toCommonValue(): Common.Value =
    Common.Value.newBuilder()
        .setString(string)
        .build()

/**
 * Reads the string from the nested value, the same way toCommonValue does.
 */
internal fun ScreenCustomVariable.toCommonCustomVariableValue(): Common.Value =
    Common.Value.newBuilder()
        .setString(value.string)
        .build()

/**
 * The key for each entry comes from key. With associate, a duplicate key keeps the last entry in
 * the list, insertion order is kept, and an empty list gives an empty map.
 */
internal fun List<ScreenCustomVariable>.toCommonCustomVariablesMap(): Map<String, Common.Value> =
    associate { Pair(it.key, it.toCommonCustomVariableValue()) }

/**
 * Keys and their order stay the same, and each value goes through toCommonValue.
 */
internal fun Map<String, Value>.toCommonValueMap(): Map<String, Common.Value> =
    mapValues { it.value.toCommonValue() }

/**
 * The same for plain string properties, such as context and screenview source properties: each
 * string is wrapped in a string Value.
 */
@JvmName("toCommonStringValueMap")
internal fun Map<String, String>.toCommonValueMap(): Map<String, Common.Value> =
    mapValues { Common.Value.newBuilder().setString(it.value).build() }
