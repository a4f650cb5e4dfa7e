/*
 * A source library that the host app hands to the SDK (for example an autocapture library). The SDK
 * keeps it under its name and tells it, on the SDK's source queue, when recording starts and stops,
 * when a session starts, when the app or an activity comes to the foreground and when the app goes
 * to the background. Every call may suspend; the SDK waits for each to finish before the next.
 */
package io.heap.core.api.plugin.contract

import api.ActivityInfo
import app.analytics2.Environment
import java.util.Date

interface Source {
    val name: String

    suspend fun onStartRecording(environment: Environment)

    suspend fun onStopRecording()

    suspend fun onSessionStart(sessionId: String, timestamp: Date, foregrounded: Boolean)

    suspend fun onApplicationForegrounded(timestamp: Date)

    suspend fun onApplicationBackgrounded(timestamp: Date)

    suspend fun onActivityForegrounded(activityInfo: ActivityInfo, timestamp: Date)
}
