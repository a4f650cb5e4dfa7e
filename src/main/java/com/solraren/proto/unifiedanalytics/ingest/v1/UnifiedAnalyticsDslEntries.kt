/*
 * Entry points of the ingest DSL: eventHeader and eventInfo build a new message from a block run
 * on the matching Dsl class, and copy runs a block on a Dsl over a builder of an existing message,
 * so the result has the message's fields with the block's changes and the original stays as it
 * was. An empty block gives an equal, separately built message.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ContextInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventInfo

@JvmName("-initializeeventHeader")
public inline fun eventHeader(block: EventHeaderDsl.() -> kotlin.Unit): EventHeader =
    EventHeaderDsl.create(EventHeader.newBuilder()).apply { block() }.build()

@JvmName("-initializeeventInfo")
public inline fun eventInfo(block: EventInfoDsl.() -> kotlin.Unit): EventInfo =
    EventInfoDsl.create(EventInfo.newBuilder()).apply { block() }.build()

public inline fun EventHeader.copy(block: EventHeaderDsl.() -> kotlin.Unit): EventHeader =
    EventHeaderDsl.create(this.toBuilder()).apply { block() }.build()

public inline fun EventInfo.copy(block: EventInfoDsl.() -> kotlin.Unit): EventInfo =
    EventInfoDsl.create(this.toBuilder()).apply { block() }.build()

public inline fun EventIdentifier.copy(block: EventIdentifierDsl.() -> kotlin.Unit): EventIdentifier =
    EventIdentifierDsl.create(this.toBuilder()).apply { block() }.build()

public inline fun ContextInfo.copy(block: ContextInfoDsl.() -> kotlin.Unit): ContextInfo =
    ContextInfoDsl.create(this.toBuilder()).apply { block() }.build()

public inline fun BatchHeader.copy(block: BatchHeaderDsl.() -> kotlin.Unit): BatchHeader =
    BatchHeaderDsl.create(this.toBuilder()).apply { block() }.build()
