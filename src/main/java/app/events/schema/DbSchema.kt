/*
 * One stored event row of the pending_events table: the encoded batch header, the optional
 * payload kept beside it, the encoded event, its identifier, its time in epoch milliseconds and its
 * session id.
 * The companion creates the table and runs the statements on it; values go in as parameters.
 */
package app.events.schema

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class DbSchema(
    private val header: ByteArray,
    private val payload: ByteArray?,
    private val event: ByteArray,
    private val eventName: String,
    private val timestamp: Long,
    private val sessionId: String = "",
) {
    fun header(): ByteArray = header

    fun payload(): ByteArray? = payload

    fun event(): ByteArray = event

    fun eventName(): String = eventName

    fun timestamp(): Long = timestamp

    fun sessionId(): String = sessionId

    // The bytes this row adds to an upload body.
    fun size(): Int = event.size

    fun insert(db: SQLiteDatabase) {
        val values = ContentValues().apply {
            put(COLUMN_HEADER, header)
            put(COLUMN_PAYLOAD, payload)
            put(COLUMN_EVENT, event)
            put(COLUMN_EVENT_NAME, eventName)
            put(COLUMN_TIMESTAMP, timestamp)
            put(COLUMN_SESSION_ID, sessionId)
        }
        db.insertOrThrow(TABLE_NAME, null, values)
    }

    companion object {
        const val TABLE_NAME = "pending_events"
        private const val COLUMN_ID = "id"
        private const val COLUMN_HEADER = "header"
        private const val COLUMN_PAYLOAD = "payload"
        private const val COLUMN_EVENT = "event"
        private const val COLUMN_EVENT_NAME = "event_name"
        private const val COLUMN_TIMESTAMP = "timestamp"
        private const val COLUMN_SESSION_ID = "session_id"

        fun createTables(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COLUMN_HEADER BLOB NOT NULL, " +
                    "$COLUMN_PAYLOAD BLOB, " +
                    "$COLUMN_EVENT BLOB NOT NULL, " +
                    "$COLUMN_EVENT_NAME TEXT NOT NULL, " +
                    "$COLUMN_TIMESTAMP INTEGER NOT NULL, " +
                    "$COLUMN_SESSION_ID TEXT NOT NULL)"
            )
        }

        // Reads every row in insertion order; the rows are read before the flow is returned.
        fun selectAll(db: SQLiteDatabase): Flow<DbSchema> {
            val rows = mutableListOf<DbSchema>()
            db.query(
                TABLE_NAME,
                arrayOf(COLUMN_HEADER, COLUMN_PAYLOAD, COLUMN_EVENT, COLUMN_EVENT_NAME, COLUMN_TIMESTAMP, COLUMN_SESSION_ID),
                null, null, null, null, "$COLUMN_ID ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    rows += DbSchema(
                        cursor.getBlob(0),
                        if (cursor.isNull(1)) null else cursor.getBlob(1),
                        cursor.getBlob(2),
                        cursor.getString(3),
                        cursor.getLong(4),
                        cursor.getString(5),
                    )
                }
            }
            return rows.asFlow()
        }

        fun deleteByIds(db: SQLiteDatabase, identifiers: List<String>): Int =
            identifiers.sumOf { db.delete(TABLE_NAME, "$COLUMN_EVENT_NAME = ?", arrayOf(it)) }

        fun deleteOlderThan(db: SQLiteDatabase, cutoffTime: Long): Int =
            db.delete(TABLE_NAME, "$COLUMN_TIMESTAMP < ?", arrayOf(cutoffTime.toString()))
    }
}
