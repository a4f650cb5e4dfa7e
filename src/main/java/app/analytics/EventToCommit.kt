package app.analytics

import app.analytics2.SdkState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event

/**
 * An event that is ready to be committed, bundled with its batch header and the SDK state it is
 * committed with.
 */
data class EventToCommit(
    val event: Event,
    val batchHeader: BatchHeader,
    val state: SdkState,
)
