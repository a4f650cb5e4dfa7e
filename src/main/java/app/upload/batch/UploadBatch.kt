/*
 * Gathers events that share one header and payload, keeping their names, distinct session IDs,
 * timestamps, encoded bytes and running size, then packs them into an UploadBatchData through build.
 */
package app.upload.batch

import app.events.schema.DbSchema
import model.UploadBatchData

/** Accumulates events into a single upload batch. */
internal class UploadBatch(
    val header: ByteArray,
    val payload: ByteArray?,
) {
    /**
     * A set keeps each session ID once, in first-seen order, while names and timestamps keep one
     * entry per event.
     */
    private val sessionIds = mutableSetOf<String>()
    private val eventNames = mutableListOf<String>()
    private val timestamps = mutableListOf<Long>()
    private val events = mutableListOf<ByteArray>()
    var totalSize = 0
        private set

    val eventCount: Int get() = eventNames.size

    fun add(event: DbSchema) {
        eventNames += event.eventName()
        sessionIds += event.sessionId()
        timestamps += event.timestamp()
        totalSize += event.size()
        events += event.event()
    }

    fun build(): UploadBatchData = UploadBatchData.create(
        header,
        eventNames,
        sessionIds.toList(),
        payload,
        timestamps,
        events,
    )
}
