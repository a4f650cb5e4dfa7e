/*
 * Splits a stream of stored events into upload batches. needsNewBatch decides when the open
 * UploadBatch must be closed, and batchFlow emits it and opens the next.
 */
package app.upload.batch

import app.events.schema.DbSchema
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.UploadBatchData
import java.util.Arrays

/** Determines whether a new batch must be started for [currentEvent]. */
private fun needsNewBatch(
    currentBatch: UploadBatch,
    currentEvent: DbSchema,
    limit: Int,
    batchSize: Int
): Boolean {
    // For example, with batchSize 1000, totalSize 900 and an event of size 200, 1100 exceeds the
    // limit. Payloads only differ when both sides are non-null.
    return !Arrays.equals(currentBatch.header, currentEvent.header()) ||
        (currentBatch.payload != null &&
            currentEvent.payload() != null &&
            !Arrays.equals(
                currentBatch.payload,
                currentEvent.payload()
            )) ||
        currentBatch.eventCount >= limit ||
        currentBatch.totalSize + currentEvent.size() > batchSize
}

/**
 * Converts a [Flow] of [DbSchema] items into a [Flow] of [UploadBatchData].
 *
 * A completed batch is emitted whenever adding the next item would violate one of the upload
 * constraints; the last accumulated batch is emitted when the upstream flow completes.
 */
internal fun Flow<DbSchema>.batchFlow(
    limit: Int,
    batchSize: Int
): Flow<UploadBatchData> = flow {
    var batch: UploadBatch? = null

    collect { row ->
        val current = batch
        // An event larger than batchSize still goes into a batch of its own, since the check only
        // applies to a batch already holding events.
        if (current != null && needsNewBatch(current, row, limit, batchSize)) {
            current.build().let { emit(it) }
            batch = null
        }

        if (batch == null) {
            batch = UploadBatch(row.header(), row.payload())
        }
        batch?.add(row)
    }

    // Emits the last batch when upstream completes; an empty upstream emits nothing.
    batch?.build()?.let {
        emit(it)
    }
}
