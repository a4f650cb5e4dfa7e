/*
 * Takes committed events into storage, each with the batch header it was committed with.
 */
package app.events.api

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event

internal interface EventWriter {
    fun insertPendingEvent(event: Event, batchHeader: BatchHeader)
}
