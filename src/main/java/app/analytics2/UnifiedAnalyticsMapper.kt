/*
 * Converts SDK state and autocaptured screenviews into unified-analytics ingest protobufs.
 * toScreenviewInfo fills a ScreenviewInfo from the event, the session's screen count, a new event
 * identifier and a screen URL built from the package name. toBatchHeader gathers session, user and
 * environment info for a persisted user. withUserTimestamp returns a rebuilt state with a
 * last-seen time, and toSdkMetadata turns the user payload and a valid session into strings.
 */
package app.analytics2

import android.net.Uri

import app.mapping.buildEventIdentifier
import app.mapping.buildTimestamp
import app.mapping.toCustomVariables
import app.mapping.toSessionInfo
import app.mapping.toSourceProperties
import app.mapping.toTimestamp
import app.mapping.toUserInfo
import app.state.normalize

import com.solraren.proto.state.v1.SdkStateDsl
import com.solraren.proto.state.v1.SdkUserDsl
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.BatchHeaderDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.ScreenviewInfoDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EnvironmentInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.URL
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.google.protobuf.Timestamp

import java.util.Date

fun toScreenviewInfo(
    event: ScreenViewKind,
    state: SdkState,
    timestamp: Date,
): ScreenviewInfo {
    return buildScreenviewInfo(event, state, timestamp)
}

private fun buildScreenviewInfo(
    event: ScreenViewKind,
    state: SdkState,
    timestamp: Date,
): ScreenviewInfo = screenviewInfo {
    eventIdentifier = EventIdentifier.newBuilder().buildEventIdentifier()
    // The screen position comes from the persisted session's screenCount, narrowed to Int.
    index = state.persistedState.user.session.screenCount.toInt()
    screenStartTime = timestamp.time.toTimestamp()

    when (event) {
        is ScreenViewKind.Autocaptured -> {
            val prop = event.properties
            // Each optional property is assigned only when present, because generated protobuf
            // setters reject null.
            if (prop.componentOrClassName != null) {
                componentOrClassName = prop.componentOrClassName
            }
            // The title becomes screenName only when the remote screenview config enables it.
            if (state.effectiveConfig.remote.screenviewConfig.screenNameEnabled && prop.title != null) {
                screenName = prop.title
            }
            if (prop.screenviewUri != null) {
                url = prop.screenviewUri.toProtoUrl()
            }

            sourceProperties.putAll(prop.sourceProperties.toSourceProperties())
            customVariables.addAll(prop.properties.toCustomVariables())
        }
        is ScreenViewKind.Manual -> {
            // Only autocaptured screenviews are mapped; this variant fails.
            event.getDetails()
            throw NullPointerException()
        }
    }
    // This is set after the branch, so every mapped screenview gets an id; it reuses
    // buildScreenUrl with the event's screen name.
    screenviewId = state.buildScreenUrl(event.screenName)
}

private inline fun screenviewInfo(
    block: ScreenviewInfoDsl.() -> Unit,
): ScreenviewInfo {
    val builder = ScreenviewInfo.newBuilder()
    val dsl = ScreenviewInfoDsl.create(builder).apply(block)
    return dsl.build()
}

private fun environmentInfo(user: State.SdkUser): EnvironmentInfo {
    return EnvironmentInfo.newBuilder().apply {
        if (user.hasEnvironmentId()) {
            environmentId = user.environmentId
        }
        // Only values in 0..4294967295 are copied; toInt keeps the low 32 bits, so 3000000000 is
        // stored as -1294967296 and 4294967295 as -1.
        if (user.hasProjectId() && user.projectId in 0..4294967295L) {
            flags = user.projectId.toInt()
        }
    }.build()
}

fun withUserTimestamp(
    state: State.SdkState,
    timestamp: Long,
): State.SdkState {
    return setUserTimestamp(state, timestamp)
}

fun toBatchHeader(user: State.SdkUser): BatchHeader {
    return buildBatchHeader(user)
}

private fun setUserTimestamp(state: State.SdkState, timestamp: Long): State.SdkState {
    val user = state.takeIf { it.hasUser() }?.user ?: return state
    // The state and user are copied through toBuilder, and normalize() runs on the user copy
    // before lastSeenTime is written.
    return SdkStateDsl.create(state.toBuilder()).apply {
        this.user = SdkUserDsl.create(user.toBuilder()).apply {
            normalize()
            lastSeenTime = Timestamp.newBuilder().buildTimestamp(timestamp)
        }.build()
    }.build()
}

private fun buildBatchHeader(user: State.SdkUser): BatchHeader {
    return BatchHeaderDsl.create(BatchHeader.newBuilder()).apply {
        // Without a session, sessionInfo stays unset instead of being built from a default session
        // message.
        if (user.hasSession()) {
            setSessionInfo(user.session.toSessionInfo())
        }
        setUserInfo(user.toUserInfo())
        setEnvironmentInfo(environmentInfo(user))
    }.build()
}

fun SdkState.buildScreenUrl(dxaScreenName: String): String {
    val packageName = infoBuilder.getAppInfo().packageName
    return Uri.Builder()
        .scheme("app-and")
        .authority(packageName.lowercase())
        .appendPath("root")
        .appendPath("null")
        .appendQueryParameter("title", dxaScreenName)
        .build()
        .toString()
}

fun Uri.toProtoUrl(): URL {
    val uri = this
    return URL.newBuilder().apply {
        uri.scheme?.let {
            protocol = it
        }
        uri.authority?.let {
            host = it
        }
        // The path uses the encoded form first, then the decoded one, then an empty string, so the
        // setter never gets null; query and fragment are copied in encoded form only when present.
        path = uri.encodedPath ?: uri.path ?: ""
        uri.encodedQuery?.let {
            query = it
        }
        uri.encodedFragment?.let {
            fragment = it
        }
    }.build()
}

fun SdkState.toSdkMetadata(): SdkMetadata {
    val payload = buildUserPayload()
    // The user, and so its session, is used only when isSessionValid() holds; otherwise sessionId
    // ends up null.
    val user = persistedState.user.takeIf { isSessionValid() }
    val session = user?.session

    // Each id is null when the payload or its sub-message is missing.
    val projectId = payload?.dxaProject?.projectId?.toString()
    val environmentId = payload?.paEnvironment?.environmentId?.toString()
    val userId = payload?.visitorId
    val identity = payload?.identity

    val sessionId = session?.let {
        // Session ids of zero or below count as absent: 0 gives null, 42 gives "42".
        val rawValue = it.sessionId.takeIf { value -> value > 0L }
        rawValue?.toString()
    }
    return SdkMetadata(
        projectId = projectId,
        environmentId = environmentId,
        userId = userId,
        identity = identity,
        sessionId = sessionId,
    )
}
