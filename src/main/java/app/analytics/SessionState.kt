/*
 * The event queue's view of the registered event sinks. resolve picks the screen view an event is
 * sent with: the preferred one, unless a sink answers handleEvent with another; without a preferred
 * one, the first sink that answers createEvent. The chosen view keeps the ScreenviewInfo it came
 * with, or is mapped with toScreenviewInfo.
 */
package app.analytics

import app.analytics2.ScreenView
import app.analytics2.SdkState
import app.analytics2.toScreenviewInfo
import app.device.SdkLibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class SessionState {
    /**
     * Kept in registration order, which is the order the sinks are asked in. A sink registered
     * twice is kept once.
     */
    private val sources = CopyOnWriteArrayList<EventSink>()

    fun registerSource(source: EventSink) {
        sources.addIfAbsent(source)
    }

    /**
     * Without library info of the caller, the sinks are asked with the SDK's own.
     */
    suspend fun resolve(
        preferredScreenView: ScreenView?,
        libraryInfo: SdkLibraryInfo?,
        sessionState: SdkState,
        timestamp: Date,
    ): ScreenviewInfo? {
        val info = libraryInfo ?: sessionState.infoBuilder.getSdkInfo()
        val screenView = if (preferredScreenView != null) {
            sources.firstNotNullOfOrNull { it.handleEvent(preferredScreenView, info, sessionState, timestamp) }
                ?: preferredScreenView
        } else {
            sources.firstNotNullOfOrNull { it.createEvent(info, sessionState, timestamp) }
        } ?: return null

        return screenView.screenViewInfo ?: toScreenviewInfo(screenView.source, sessionState, timestamp)
    }
}
