/*
 * Checks EventStorage, the SQLite table of pending events, over a DatabaseHelper from the
 * Robolectric application. event() builds protobuf events with an id, a time in milliseconds and,
 * by default, a custom event whose "pad" property can be made large to fill the disk. rows() reads
 * every stored row through the events flow. The tests cover three paths. The first is plain
 * insert, read, delete and prune by time. The second is a full disk, where stale rows are pruned
 * and the insert is retried once. The third is a corrupt database, where the file is deleted and
 * the fallback value returned.
 */
package app.events.store

import android.database.sqlite.SQLiteDatabaseCorruptException
import app.events.schema.DbSchema
import app.util.TimestampUtils
import com.google.protobuf.Empty
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_EventsOnly
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.CustomEvent
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pelrarex.DatabaseHelper

/** The pending events table, its full-disk and corrupt-file paths. */
@RunWith(RobolectricTestRunner::class)
class EventStorageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val helper = DatabaseHelper(context)
    private val storage = EventStorage(context, helper)
    /**
     * The batch header's session id 77 is expected back as the row's sessionId "77".
     */
    private val header = BatchHeader.newBuilder()
        .setSessionInfo(SessionInfo.newBuilder().setId(EventIdentifier.newBuilder().setEventId(77))).build()

    /**
     * The padding is a string of "x" characters, so 20_000 adds about that many bytes to a row.
     */
    private fun event(id: Long, timeMs: Long, padding: Int = 0, kind: (Event.Builder) -> Unit = {
        it.customEvent = CustomEvent.newBuilder().setName("e$id")
            .putProperties("pad", Value.newBuilder().setString("x".repeat(padding)).build()).build()
    }): Event = Event.newBuilder().apply {
        // The event time becomes the row's timestamp, which pruneStaleData compares against.
        headerBuilder.eventInfoBuilder.setId(EventIdentifier.newBuilder().setEventId(id)).time =
            TimestampUtils.toTimestamp(timeMs)
        kind(this)
    }.build()

    private fun rows(): List<DbSchema> = runBlocking { storage.events().toList() }

    @Test
    fun insertReadDeleteAndPrune() {
        val custom = event(1, 1_000)
        storage.insertPendingEvent(custom, header)
        storage.insertPendingEvent(event(2, 5_000), header)
        // A tap without a screen view is dropped; with one it is kept, its screen view beside it.
        storage.insertPendingEvent(event(3, 6_000) { it.tap = Empty.getDefaultInstance() }, header)
        val screenview = ScreenviewInfo.newBuilder().setScreenviewId("app-and://x").build()
        storage.insertPendingEvent(event(4, 7_000) {
            it.tap = Empty.getDefaultInstance()
            it.headerBuilder.screenviewInfo = screenview
        }, header)

        val stored = rows()
        // eventName returns the event id as text. Event 3 is missing because it is a tap with no
        // screen view.
        assertEquals(listOf("1", "2", "4"), stored.map { it.eventName() })
        // The event column wraps the single event in an EventBatch_EventsOnly.
        assertEquals(custom, EventBatch_EventsOnly.parseFrom(stored[0].event()).getEvents(0))
        assertArrayEquals(header.toByteArray(), stored[0].header())
        assertEquals("77", stored[0].sessionId())
        assertEquals(1_000L, stored[0].timestamp())
        // A custom event has no payload; the tap row stores its screen view as the payload.
        assertNull(stored[0].payload())
        assertEquals(screenview, ScreenviewInfo.parseFrom(stored[2].payload()))

        storage.deleteEvents(listOf("1"))
        assertEquals(listOf("2", "4"), rows().map { it.eventName() })
        // With a cutoff of 6_000, event 2 at 5_000 is removed and event 4 at 7_000 is kept.
        storage.pruneStaleData(6_000)
        assertEquals(listOf("4"), rows().map { it.eventName() })
    }

    @Test
    fun fullDiskPrunesStaleRowsAndRetriesOnce() {
        val now = System.currentTimeMillis()
        // The first row is eight days old (8 × 86_400_000 ms), so it is stale when the disk fills.
        storage.insertPendingEvent(event(1, now - 8 * 86_400_000L, padding = 20_000), header)
        val db = helper.writableDatabase
        val pages = db.compileStatement("PRAGMA page_count").simpleQueryForLong()
        // The page limit is set to the current page count, so the next padded insert has no room.
        db.rawQuery("PRAGMA max_page_count = $pages", null).use { it.moveToFirst() }

        // The disk is full: the stale row is pruned and the insert retried.
        storage.insertPendingEvent(event(2, now, padding = 20_000), header)
        assertEquals(listOf("2"), rows().map { it.eventName() })

        // Full again with nothing stale: the one retry fails too and the event is dropped.
        storage.insertPendingEvent(event(3, now, padding = 20_000), header)
        assertEquals(listOf("2"), rows().map { it.eventName() })
    }

    @Test
    fun corruptDatabaseFileIsDeleted() {
        storage.insertPendingEvent(event(1, 1_000), header)
        val file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME)
        assertTrue(file.exists())

        // The retry lambda throws if called, so the test fails should a corrupt database be
        // retried.
        val result = storage.handleFailure(SQLiteDatabaseCorruptException("corrupt"), "test", helper.writableDatabase, "fallback") {
            error("a corrupt database is not retried")
        }

        assertEquals("fallback", result)
        assertFalse(file.exists())
        // The next call opens a new, empty database.
        assertEquals(emptyList<String>(), rows().map { it.eventName() })
    }
}
