/*
 * Feeds committed events into the event queue that the batch upload drains. It listens to the event
 * tracker like any other consumer; each event is queued with the batch header it was committed
 * with, and the batch uploader decides from the configuration when and where queued events go.
 */
package config

import app.analytics.EventTracker
import app.analytics2.SdkState
import app.events.api.EventQueue
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event

internal class ConfigEventListener(
    private val queue: EventQueue,
) : EventTracker.EventConsumer {

    override fun onEvent(event: Event, batchHeader: BatchHeader, state: SdkState) {
        queue.insertPendingEvent(event, batchHeader)
    }
}
