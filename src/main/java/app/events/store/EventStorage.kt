/*
 * Keeps analytics events in a local SQLite table until they are uploaded. Events are encoded and
 * inserted, read back together, deleted by id once sent, and pruned by age. Every operation goes
 * through runGuarded or runGuardedWithResult. Their failure callback calls handleFailure, which
 * prunes and retries once when the disk is full, deletes the database file when it is corrupt, and
 * otherwise returns the fallback. Provider exposes one lazily built instance behind the three
 * interfaces.
 */
package app.events.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import app.device.Logger
import app.events.api.DataStoreUploaderOperations
import app.events.api.EventQueue
import app.events.api.EventWriter
import pelrarex.DatabaseExecutor
import pelrarex.DatabaseHelper
import app.events.schema.DbSchema
import app.util.TimestampUtils
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_EventsOnly
import com.solraren.proto.unifiedanalytics.ingest.v1.EventBatchEventsOnlyDsl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

internal class EventStorage(
    private val context: Context,
    private val dbHelper: DatabaseHelper = DatabaseHelper(context),
    // 7 days
    private val maxAgeMillis: Long = 604_800_000L
) : EventQueue, DataStoreUploaderOperations, EventWriter {

    /**
     * The executor receives a lambda that reads writableDatabase, not an already opened database.
     */
    private val database: DatabaseExecutor = DatabaseExecutor { dbHelper.writableDatabase }

    class Provider(context: Context) {
        /**
         * Because of by lazy, all three accessors return the same EventStorage, created on the
         * first call to any of them.
         */
        private val storage by lazy {
            EventStorage(context)
        }

        fun asEventWriter(): EventWriter = storage

        fun asEventQueue(): EventQueue = storage

        fun asEventStore(): DataStoreUploaderOperations = storage
    }

    override fun insertPendingEvent(event: Event, batchHeader: BatchHeader) = runGuarded("insertPendingEvent") { db ->
        if (!event.header.hasScreenviewInfo() && event.isDroppable) return@runGuarded
        val encodedHeader = batchHeader.toByteArray()
        val encodedSidecar = if (event.header.hasScreenviewInfo()) {
            event.header.screenviewInfo.toByteArray()
        } else {
            null
        }

        // The stored payload is the serialized EventBatch_EventsOnly built around this event, not
        // the bare event bytes.
        val encodedEvent = EventBatch_EventsOnly.newBuilder().let { builder ->
            EventBatchEventsOnlyDsl.create(builder).apply { events.add(event) }.build()
        }.toByteArray()
        val eventName = event.header.eventInfo.id.eventId.toString()
        // This is stored in epoch milliseconds, the same scale as the cutoff that retryAfterFull
        // derives from currentTimeMillis.
        val timestamp = TimestampUtils.toDate(event.header.eventInfo.time).time

        DbSchema(encodedHeader, encodedSidecar, encodedEvent, eventName, timestamp, batchHeader.sessionInfo.id.eventId.toString()).insert(db)
    }

    /**
     * If the query fails, the result is the emptyFlow() default, so the cast to Flow applies to
     * that default as well as to a real result.
     */
    override fun events(): Flow<DbSchema> = runGuardedWithResult("getPendingEvents", emptyFlow<DbSchema>()) { db ->
        DbSchema.selectAll(db)
    } as Flow<DbSchema>

    override fun deleteEvents(identifiers: List<String>) = runGuarded("deleteSentEvents") { db ->
        val count = DbSchema.deleteByIds(db, identifiers)
        Logger.debug("Deleted $count sent pending events.")
    }

    fun pruneStaleData(cutoffTime: Long) = runGuarded("pruneStaleData") { db ->
        val count = DbSchema.deleteOlderThan(db, cutoffTime)
        Logger.debug("Pruned $count pending events.")
    }

    /**
     * The db and block are those of the failed call, so a full-disk retry reruns the same work on
     * the same database.
     */
    fun handleFailure(throwable: Throwable, tag: String, db: SQLiteDatabase, fallback: Any?, block: (SQLiteDatabase) -> Any?): Any? {
        Logger.error("$tag failed: ${throwable.message}")
        return when (throwable) {
            is SQLiteFullException -> retryAfterFull(db, fallback, block)
            is SQLiteDatabaseCorruptException -> {
                deleteCorruptDatabase()
                fallback
            }
            else -> fallback
        }
    }

    // Frees space by pruning events older than the max age, then retries the block once.
    private fun retryAfterFull(db: SQLiteDatabase, fallback: Any?, block: (SQLiteDatabase) -> Any?): Any? {
        // At now = 1,000,000,000,000 ms the cutoff is 999,395,200,000, so only rows older than
        // seven days are pruned. The prune runs outside runGuarded, so a prune that itself fails
        // for lack of space is logged and does not prune and retry again.
        runCatching { DbSchema.deleteOlderThan(db, System.currentTimeMillis() - maxAgeMillis) }
            .onFailure { Logger.error("pruneStaleData failed: ${it.message}") }
        val retryResult = runCatching { block(db) }
        retryResult.exceptionOrNull()?.let { Logger.error("Retry after DB full failed: ${it.message}") }
        // There is only one retry. If it also fails, the error is logged and the fallback is
        // returned.
        return retryResult.fold(onSuccess = { it }, onFailure = { fallback })
    }

    private fun deleteCorruptDatabase() {
        Logger.debug("Deleting corrupt database file.")
        // A failed delete is only logged, and the corrupt file stays in place.
        if (!dbHelper.deleteDatabase(context)) Logger.error("Failed to delete corrupt database file")
    }

    fun runGuarded(tag: String, block: (SQLiteDatabase) -> Unit) {
        // Unit is the fallback here because the block returns nothing.
        database.execute({ throwable, db ->
            handleFailure(throwable, tag, db, Unit, block)
        }, block)
    }

    fun runGuardedWithResult(tag: String, defaultValue: Any?, block: (SQLiteDatabase) -> Any?): Any? {
        // defaultValue acts both as the executor's default result and as the fallback after a
        // failure.
        return database.query(defaultValue, { throwable, db ->
            handleFailure(throwable, tag, db, defaultValue, block)
        }, block)
    }

    companion object {
        /**
         * This is true when any of the twelve flag methods returns true. It is only checked when
         * the event header's hasScreenviewInfo() is false.
         */
        private val Event.isDroppable: Boolean get() = hasScreenResize() || hasTap() || hasLongPress() || hasSlowSwipe() || hasFastSwipe() || hasScroll() || hasReplayTriggeredForScreen() || hasViewControllerAppeared() || hasTouch() || hasValueChange() || hasScrollViewPage() || hasVisibleComponentTransition()
    }
}
