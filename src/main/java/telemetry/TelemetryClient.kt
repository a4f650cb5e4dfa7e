/*
 * Keeps the SDK's own telemetry for the process: the session it is recording, when recording was
 * started, and the state reports made on every session start and identity change. Each update is
 * logged; the latest record can be read back.
 */
package telemetry

import app.analytics2.SdkState
import app.device.Logger
import recording.RecordingHeapApi
import java.util.Date

object TelemetryClient {
    data class Record(
        val sessionId: String? = null,
        val recordingStartTime: Date? = null,
        val lastStateReportTime: Date? = null,
        val stateReports: Int = 0,
    )

    @Volatile
    var record = Record()
        private set

    fun setSession(sessionId: String?) {
        synchronized(this) { record = record.copy(sessionId = sessionId) }
        Logger.debug("Telemetry: recording session $sessionId.")
    }

    /**
     * Only an API that records can have started recording; any other start is not counted.
     */
    fun recordStart(api: RecordingHeapApi?, startTime: Date) {
        if (api == null) return
        synchronized(this) { record = record.copy(recordingStartTime = startTime) }
        Logger.debug("Telemetry: recording started at $startTime.")
    }

    fun reportState(state: SdkState, timestamp: Date) {
        val sessionId = state.buildUserPayload()?.paEnvironment?.session?.sessionId?.toString()
        synchronized(this) {
            record = record.copy(
                sessionId = sessionId ?: record.sessionId,
                lastStateReportTime = timestamp,
                stateReports = record.stateReports + 1
            )
        }
        Logger.debug("Telemetry: state reported at $timestamp for session $sessionId.")
    }
}
