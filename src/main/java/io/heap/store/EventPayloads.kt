/*
 * Builds the tracking context that is attached to an outgoing message: a compact cs path string
 * and a CSProperties record, both derived from the SDK state's current user, project, session and
 * last screen view. Both builders walk that same chain and share timeSinceLastScreenView for the
 * elapsed value. attachState is the entry point and feeds one clock reading to both.
 */
package io.heap.store

import app.analytics2.SdkState
import io.heap.core.common.proto.TrackProtos

/**
 * The clock is read once, so the elapsed value is identical in the path and in the properties. A
 * builder that returns null leaves its field unset on the message.
 */
internal fun TrackProtos.Message.Builder.attachState(state: SdkState): TrackProtos.Message.Builder {
    val now = System.currentTimeMillis()
    state.buildCsPath(now)?.let { setCsPath(it) }
    state.buildProperties(now)?.let { setProperties(it) }
    return this
}

internal fun SdkState.buildProperties(now: Long): TrackProtos.CSProperties? {
    // A missing user or project yields null. A missing session or screen view only blanks the
    // fields that depend on it.
    val user = buildUserPayload() ?: return null
    val project = user.dxaProject ?: return null
    val session = project.session
    val screenView = session?.lastScreenView
    val userCount = getUserCounter()
    val screenCount = screenView?.screenNumber
    val sessionCount = session?.sessionNumber
    val elapsed = timeSinceLastScreenView(now)
    val visitorId = user.visitorId
    // Returns null rather than an empty CSProperties when none of the five values is known.
    if (userCount == null && screenCount == null && sessionCount == null && elapsed == null && visitorId == null) {
        return null
    }
    val builder = TrackProtos.CSProperties.newBuilder()
    // Each count is stored as its decimal string, so 7 becomes "7".
    userCount?.let { builder.setUserCount(it.toString()) }
    screenCount?.let { builder.setScreenCount(it.toString()) }
    sessionCount?.let { builder.setSessionCount(it.toString()) }
    elapsed?.let { builder.setElapsedMs(it.toString()) }
    visitorId?.let { builder.setVisitorId(it) }
    return builder.build()
}


/**
 * Unlike buildProperties, this is all-or-nothing. Any missing link, counter, visitor id or elapsed
 * time gives null, so the path never has empty segments.
 */
internal fun SdkState.buildCsPath(now: Long): String? {
    val user = buildUserPayload() ?: return null
    val project = user.dxaProject ?: return null
    val session = project.session ?: return null
    val screenView = session.lastScreenView ?: return null

    val userIndex = getUserCounter() ?: return null
    val visitorId = user.visitorId ?: return null
    val sessionNumber = session.sessionNumber
    val pageviewNumber = screenView.screenNumber
    val msSinceLastScreenView = timeSinceLastScreenView(now) ?: return null

    // The five values are joined with %2F separators. For user 3, visitor "v", session 2, screen 5
    // and 1200 ms, this gives "cs:3%2Fv%2F2%2F5%2F1200".
    return "cs:$userIndex%2F$visitorId%2F$sessionNumber%2F$pageviewNumber%2F$msSinceLastScreenView"
}

// Milliseconds since the last screen view's timestamp, never negative.
private fun SdkState.timeSinceLastScreenView(now: Long): Long? {
    val user = buildUserPayload() ?: return null
    val project = user.dxaProject ?: return null
    val session = project.session ?: return null
    val lastScreenView = session.lastScreenView ?: return null
    val timestamp = lastScreenView.timestamp ?: return null
    val delta = now - timestamp.getTime()
    // Clamps to zero when the clock reads earlier than the stored timestamp. With a timestamp of
    // 1000 and now at 900, the result is 0.
    return if (delta < 0L) 0L else delta
}
