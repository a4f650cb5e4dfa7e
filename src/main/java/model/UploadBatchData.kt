/*
 * One finished upload batch: the encoded batch header, the stored events (each a serialized
 * one-event EventBatch_EventsOnly), their identifiers, distinct session ids and timestamps, and the
 * screen view they share, if any. payload is the request body: the header, carrying that shared
 * screen view, as an EventBatch_HeaderOnly followed by the events, which together decode as one
 * EventBatch.
 */
package model

import com.solraren.proto.unifiedanalytics.ingest.v1.EventBatchHeaderOnlyDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_HeaderOnly
import java.io.ByteArrayOutputStream

internal class UploadBatchData private constructor(
    private val header: ByteArray,
    private val eventNames: List<String>,
    private val sessionIds: List<String>,
    private val sharedPayload: ByteArray?,
    private val timestamps: List<Long>,
    private val events: List<ByteArray>,
) {
    fun eventNames(): List<String> = eventNames

    fun sessionIds(): List<String> = sessionIds

    fun payload(): ByteArray =
        ByteArrayOutputStream().use { stream ->
            EventBatchHeaderOnlyDsl.create(EventBatch_HeaderOnly.newBuilder()).apply {
                val batchHeader = BatchHeader.parseFrom(header)
                setBatchHeader(
                    sharedPayload?.let { batchHeader.toBuilder().setScreenviewInfo(ScreenviewInfo.parseFrom(it)).build() }
                        ?: batchHeader
                )
            }.build().writeTo(stream)
            events.forEach(stream::write)
            stream.toByteArray()
        }

    companion object {
        fun create(
            header: ByteArray,
            eventNames: List<String>,
            sessionIds: List<String>,
            payload: ByteArray?,
            timestamps: List<Long>,
            events: List<ByteArray>,
        ): UploadBatchData = UploadBatchData(header, eventNames, sessionIds, payload, timestamps, events)
    }
}
