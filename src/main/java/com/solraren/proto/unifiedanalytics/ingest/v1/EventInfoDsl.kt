/*
 * Fills an EventInfo through its builder: the identifier, library info, event time and client
 * time are passed in as finished messages, each replacing any earlier value.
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
   * Backed by the builder's id field, so getId and setId are the calls behind this property.
   */
  public var id:
      EventIdentifier
    @JvmName("getId")
    get() = builder.getId()
    @JvmName("setId")
    set(`value`) {
      builder.setId(value)
    }

  /**
   * The library that reported the event; backed by the builder's sourceLibrary field.
   */
  public var sourceLibrary: LibraryInfo
    @JvmName("getSourceLibrary")
    get() = builder.getSourceLibrary()
    @JvmName("setSourceLibrary")
    set(`value`) {
      builder.setSourceLibrary(value)
    }

  /**
   * When the event happened; backed by the builder's time field.
   */
  public var time: Timestamp
    @JvmName("getTime")
    get() = builder.getTime()
    @JvmName("setTime")
    set(`value`) {
      builder.setTime(value)
    }

  /**
   * The client clock when the event was recorded.
   */
  public var clientTime: Timestamp
    @JvmName("getClientTime")
    get() = builder.getClientTime()
    @JvmName("setClientTime")
    set(`value`) {
      builder.setClientTime(value)
    }

  public fun build(): EventInfo = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventInfo.Builder): EventInfoDsl = EventInfoDsl(builder)
  }
}
