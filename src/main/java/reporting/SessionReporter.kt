/*
 * Reports the start of a session as an event of its own: a session start event for the session
 * that is live at the given time, sent without a screen view. It never creates a session.
 */
package reporting

import app.analytics.EventTracker
import app.analytics.UnifiedEventTracker
import app.analytics2.SdkState
import app.device.Logger
import com.google.protobuf.Empty
import java.util.Date

object SessionReporter {
    fun trackSessionStart(tracker: EventTracker, state: SdkState, timestamp: Date) {
        val sessionId = state.buildUserPayload()?.paEnvironment?.session?.sessionId
        tracker.trackEvent(
            { it.sessionStart = Empty.getDefaultInstance() },
            UnifiedEventTracker.ScreenViewBehavior.Suppress,
            UnifiedEventTracker.ExtendMode.EXTEND_IF_ACTIVE,
            null,
            timestamp,
            null
        )
        Logger.debug("Reported the start of session $sessionId.")
    }
}
