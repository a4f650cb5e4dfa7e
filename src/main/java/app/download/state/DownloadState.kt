/*
 * Derives SDK activity from tracking and session state, and flags changes that flip it.
 */
package app.download.state

import app.analytics2.SdkState

/**
 * Captures a key and optional value framed by ";[" and "];", e.g. ";[k=v];" gives k and v.
 */
private val metaPattern = """(?<=;\[)([^=\]]+)(?:=(.*?))?(?=];)""".toRegex()

val SdkState.Change.isTransition: Boolean
    get() = current.isActive != previous.isActive

/**
 * Active only when tracking isn't stopped and the session state is also active.
 */
val SdkState.isActive: Boolean
    get() = paTrackingState != SdkState.TrackingState.STOPPED && isSessionValid()
