/*
 * Exposes the context and event info of an EventHeader as read-write properties backed by the
 * builder. Assigning one writes it into the builder at once, and reading one returns the builder's
 * current value.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ContextInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventInfo

class EventHeaderDsl private constructor(
  private val builder: EventHeader.Builder
) {
  /**
   * Before any assignment, the getter returns the protobuf default ContextInfo instance rather
   * than null.
   */
  public var contextInfo: ContextInfo
    @JvmName("getContextInfo")
    get() = builder.getContextInfo()
    @JvmName("setContextInfo")
    set(`value`) {
      builder.setContextInfo(value)
    }

  public var eventInfo: EventInfo
    @JvmName("getEventInfo")
    get() = builder.getEventInfo()
    @JvmName("setEventInfo")
    set(`value`) {
      builder.setEventInfo(value)
    }

  public fun build(): EventHeader = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventHeader.Builder): EventHeaderDsl = EventHeaderDsl(builder)
  }
}
