/*
 * Runs batchFlow over flows of DbSchema rows and compares the event names of each emitted batch. A
 * batch closes on the count limit, on the size limit, on a header change, or on a payload that
 * differs from the current batch's payload. An empty flow emits nothing.
 */
package app.upload.batch

import app.events.schema.DbSchema
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The batching limits of batchFlow: count, size, shared header and shared payload. */
class BatchFlowTest {
    private fun row(id: String, header: String = "h", payload: String? = null, size: Int = 10) =
        DbSchema(header.toByteArray(), payload?.toByteArray(), ByteArray(size), id, 0L, "s-$header")

    private fun batches(rows: List<DbSchema>, limit: Int = 200, batchSize: Int = 1000) =
        runBlocking { rows.asFlow().batchFlow(limit, batchSize).toList() }.map { it.eventNames() }

    @Test
    fun countLimitSplitsBatches() {
        val rows = (1..5).map { row("e$it") }
        assertEquals(listOf(listOf("e1", "e2"), listOf("e3", "e4"), listOf("e5")), batches(rows, limit = 2))
    }

    @Test
    fun sizeLimitSplitsAndAnOversizedEventGoesAlone() {
        val rows = listOf(row("a", size = 60), row("b", size = 40), row("c", size = 1), row("d", size = 500))
        // With sizes 60 and 40, a and b share a batch at a limit of 100, but c does not fit after
        // them. d at 500 exceeds the limit by itself and is still emitted, alone.
        assertEquals(listOf(listOf("a", "b"), listOf("c"), listOf("d")), batches(rows, batchSize = 100))
    }

    @Test
    fun headerOrPayloadChangeSplitsButAMissingPayloadJoins() {
        val rows = listOf(row("a"), row("b", header = "o", payload = "p"), row("c", header = "o", payload = "q"),
            row("d", header = "o"), row("e", header = "o", payload = "p"))
        // b and c share header o but their payloads p and q differ, so they split. d has no
        // payload and joins c. e's payload p differs from the batch's q, so it starts a new batch.
        assertEquals(listOf(listOf("a"), listOf("b"), listOf("c", "d"), listOf("e")), batches(rows))
    }

    @Test
    fun emptyStoreGivesNoBatch() {
        assertEquals(emptyList<List<String>>(), batches(emptyList()))
    }
}
