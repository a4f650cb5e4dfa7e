/*
 * A bridge to another runtime inside the host app (for example a web view or a cross-platform
 * layer). It is told of the same recording, session and visibility changes as a source, in the
 * same way, and may track pageviews of its own through the API.
 */
package io.heap.core.api.plugin.contract

import api.ActivityInfo
import app.analytics2.Environment
import java.util.Date

interface RuntimeBridge {
    suspend fun onStartRecording(environment: Environment)

    suspend fun onStopRecording()

    suspend fun onSessionStart(sessionId: String, timestamp: Date, foregrounded: Boolean)

    suspend fun onApplicationForegrounded(timestamp: Date)

    suspend fun onApplicationBackgrounded(timestamp: Date)

    suspend fun onActivityForegrounded(activityInfo: ActivityInfo, timestamp: Date)
}
