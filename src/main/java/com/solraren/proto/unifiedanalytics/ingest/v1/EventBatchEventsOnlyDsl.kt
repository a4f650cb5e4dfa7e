/*
 * Collects events into an EventBatch_EventsOnly: callers append through the events list view,
 * whose add extension forwards each Event to the builder, and then call build.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_EventsOnly
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class EventBatchEventsOnlyDsl private constructor(
  private val builder: EventBatch_EventsOnly.Builder
) {
  /**
   * Read-only view of the builder's events, used as receiver of [add].
   */
  public val events: DslList<Event, DslProxy>
    /**
     * Rebuilt from the builder's list on each read, so it reflects every event added so far.
     */
    @kotlin.jvm.JvmSynthetic
    get() = DslList(
        builder.getEventsList()
    )
  public fun build(): EventBatch_EventsOnly = builder.build()

  /**
   * Appends one event at the end; adding the same Event twice stores it twice, because the list
   * keeps duplicates.
   */
  @kotlin.jvm.JvmName("addEvents")
  public fun DslList<Event, DslProxy>.add(value: Event) {
    builder.addEvents(value)
  }

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EventBatch_EventsOnly.Builder): EventBatchEventsOnlyDsl =
        EventBatchEventsOnlyDsl(builder)
  }
}
