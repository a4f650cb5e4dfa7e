/*
 * Wraps an EventIdentifier builder with a single Long event id setter; build returns a message
 * with the last id set, and the builder stays usable afterwards.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier

class EventIdentifierDsl private constructor(
  private val builder: EventIdentifier.Builder
) {
  public fun setEventId(value: kotlin.Long) {
    builder.setEventId(value)
  }

  public fun build(): EventIdentifier = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventIdentifier.Builder): EventIdentifierDsl =
        EventIdentifierDsl(builder)
  }
}
