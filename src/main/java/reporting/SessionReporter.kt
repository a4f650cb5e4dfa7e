/*
 * Reports the first session start of the process to the host app's log: the environment, user
 * and session that recording goes to, and when the session started. The session's start event
 * itself is tracked by the event tracker for every new session, so nothing is tracked here.
 */
package reporting

import app.analytics.EventTracker
import app.analytics2.SdkState
import app.device.Logger
import java.util.Date

object SessionReporter {
    @Suppress("UNUSED_PARAMETER")
    fun trackSessionStart(tracker: EventTracker, state: SdkState, timestamp: Date) {
        val user = state.buildUserPayload()
        val environment = user?.paEnvironment
        Logger.info(
            "Recording session ${environment?.session?.sessionId} of user ${user?.javascriptCompatibleUserId} " +
                "in environment ${environment?.environmentId}, started $timestamp."
        )
    }
}
