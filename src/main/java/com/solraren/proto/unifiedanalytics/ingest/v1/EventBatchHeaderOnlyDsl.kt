/*
 * Wraps an EventBatch_HeaderOnly builder whose only settable part is the batch header. The header
 * is given as a finished BatchHeader, such as one returned by BatchHeaderDsl.build, and setting it
 * again replaces the earlier header.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_HeaderOnly

class EventBatchHeaderOnlyDsl private constructor(
  private val builder: EventBatch_HeaderOnly.Builder
) {
  public fun setBatchHeader(value: BatchHeader) {
    builder.setBatchHeader(value)
  }

  public fun build(): EventBatch_HeaderOnly = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventBatch_HeaderOnly.Builder): EventBatchHeaderOnlyDsl =
        EventBatchHeaderOnlyDsl(builder)
  }
}
