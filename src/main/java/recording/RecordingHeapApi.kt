/*
 * The calls that source libraries and runtime bridges make into a recording SDK: registering
 * themselves, reporting interactions on a pageview, and asking for the pageview that an event
 * belongs to.
 */
package recording

import app.analytics2.ScreenView
import app.analytics2.SdkState
import app.device.SdkLibraryInfo
import app.analytics.PageviewState
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import io.heap.core.common.proto.CommonProtos.PageviewInfo
import pageview.PageviewResult
import pageview.PageviewSource
import java.util.Date

interface RecordingHeapApi {
    fun getTrackerListener(): LogSink

    fun attachBridge(bridge: RuntimeBridge)

    fun attachRuntimeBridge(bridge: RuntimeBridge, timestamp: Date = Date())

    fun onSourceChanged(source: Source, primary: Boolean, timestamp: Date = Date())

    fun onPageviewEvent(
        source: PageviewState?,
        spec: String?,
        nodes: List<String>,
        updatedMetadata: String?,
        timestamp: Date,
        pageviewPropertiesResolver: PageviewSource?,
        currentPageviewInfo: PageviewResult?,
        logTagPaths: List<Any?>?,
        sourceProperties: Map<String, Any?>,
        customProperties: Map<String, Any?>,
        requestUrl: String?
    )

    suspend fun trackPageviewAsync(
        libraryInfo: SdkLibraryInfo?,
        sessionState: SdkState?,
        timestamp: Date?
    ): PageviewInfo?

    suspend fun buildPageviewAsync(
        spec: ScreenView?,
        libraryInfo: SdkLibraryInfo?,
        sessionState: SdkState?,
        timestamp: Date?
    ): PageviewInfo?
}
