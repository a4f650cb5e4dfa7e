/*
 * Fills an EventInfo through its builder: the identifier, library info and start and end
 * timestamps are passed in as finished messages, each replacing any earlier value.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventInfo
import com.google.protobuf.Timestamp

class EventInfoDsl private constructor(
  private val builder: EventInfo.Builder
) {
  /**
   * The Kotlin name identifier maps onto the builder's id field, so getId and setId are the calls
   * behind this property.
   */
  public var identifier:
      EventIdentifier
    @JvmName("getIdentifier")
    get() = builder.getId()
    @JvmName("setIdentifier")
    set(`value`) {
      builder.setId(value)
    }

  public fun setLibraryInfo(value: LibraryInfo) {
    builder.setLibraryInfo(value)
  }

  public fun setStartedAt(value: Timestamp) {
    builder.setStartedAt(value)
  }

  public fun setEndedAt(value: Timestamp) {
    builder.setEndedAt(value)
  }

  public fun build(): EventInfo = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventInfo.Builder): EventInfoDsl = EventInfoDsl(builder)
  }
}
