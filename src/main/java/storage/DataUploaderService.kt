/*
 * Sends the Heap store's pending messages to the Heap upload address. Each upload reads the
 * pending rows oldest first, takes as many as the count and size limits allow, posts them as one
 * body of length-delimited TrackProtos.Message records, and deletes them once the server accepted
 * them. Rows that were not accepted stay for the next run.
 */
package storage

import app.device.Logger
import app.events.api.DataStoreUploaderOperations
import app.events.schema.DbSchema
import http.HttpClient
import io.heap.core.common.proto.TrackProtos
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import sdk.state.SdkStateManager
import java.io.ByteArrayOutputStream

class DataUploaderService(
    private val infoBuilder: InfoBuilder,
    private val httpClient: HttpClient = HttpClient()
) {
    /**
     * Returns true when nothing was pending or the server accepted the batch, false when the
     * request failed or was refused. The state manager is not read: each message already carries
     * what the state adds to it (attachState, when it was stored).
     */
    fun upload(
        ops: DataStoreUploaderOperations,
        stateManager: SdkStateManager,
        countLimit: Int,
        sizeLimit: Int
    ): Boolean {
        val batch = takeWithinLimits(runBlocking { ops.events().toList() }, countLimit, sizeLimit)
        if (batch.isEmpty()) return true

        val body = ByteArrayOutputStream().use { stream ->
            batch.forEach { TrackProtos.Message.parseFrom(it.event()).writeDelimitedTo(stream) }
            stream.toByteArray()
        }
        val library = infoBuilder.getBaseLibraryInfo()
        val headers = mapOf(
            "Content-Type" to "application/x-protobuf",
            "Library" to "${library.name}/${library.version}"
        )
        val response = httpClient.post(uploadUrl, body, "1", headers)
        // Only a 2xx answer counts as accepted; -1 means nothing answered.
        if (response.code() !in 200..299) {
            Logger.debug("Heap upload failed with status ${response.code()}. ${batch.size} messages are kept.")
            return false
        }
        ops.deleteEvents(batch.map { it.eventName() })
        Logger.debug("Uploaded ${batch.size} Heap messages.")
        return true
    }

    /**
     * Keeps the oldest rows up to countLimit rows and sizeLimit bytes; a first row larger than
     * sizeLimit still goes alone, so it cannot block the queue.
     */
    private fun takeWithinLimits(rows: List<DbSchema>, countLimit: Int, sizeLimit: Int): List<DbSchema> {
        val batch = mutableListOf<DbSchema>()
        var size = 0
        for (row in rows) {
            if (batch.size >= countLimit || (batch.isNotEmpty() && size + row.size() > sizeLimit)) break
            batch += row
            size += row.size()
        }
        return batch
    }

    fun interface Provider {
        fun create(infoBuilder: InfoBuilder): DataUploaderService
    }

    companion object {
        /**
         * The Heap upload address; a setting, so a host or test can point it elsewhere.
         */
        var uploadUrl: String = "https://upload.example/api/track"
    }
}
