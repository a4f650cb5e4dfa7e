/*
 * The pending messages table of the Heap store: each row is one serialized TrackProtos.Message
 * with its environment, user, session and time, kept until the uploader deletes it. Deleting a
 * session deletes its messages.
 */
package tables

import android.database.sqlite.SQLiteDatabase

internal object EventTable {
    const val NAME = "pending_messages"

    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $NAME (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "environment_id TEXT NOT NULL, " +
                "user_id TEXT NOT NULL, " +
                "session_id TEXT NOT NULL, " +
                "time INTEGER NOT NULL, " +
                "payload BLOB NOT NULL, " +
                "FOREIGN KEY (environment_id, user_id, session_id) REFERENCES ${SessionTable.NAME} (environment_id, user_id, session_id) ON DELETE CASCADE)"
        )
    }

    fun insert(db: SQLiteDatabase, environmentId: String, userId: String, sessionId: String, time: Long, payload: ByteArray) {
        db.execSQL(
            "INSERT INTO $NAME (environment_id, user_id, session_id, time, payload) VALUES (?, ?, ?, ?, ?)",
            arrayOf(environmentId, userId, sessionId, time, payload)
        )
    }

    /**
     * Reads the pending messages oldest first, calling onRow with the row id, session, time and
     * payload of each.
     */
    fun selectAll(db: SQLiteDatabase, onRow: (id: Long, sessionId: String, time: Long, payload: ByteArray) -> Unit) {
        db.rawQuery("SELECT id, session_id, time, payload FROM $NAME ORDER BY id", null).use { cursor ->
            while (cursor.moveToNext()) {
                onRow(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getBlob(3))
            }
        }
    }

    fun deleteByIds(db: SQLiteDatabase, ids: List<String>): Int =
        ids.sumOf { db.delete(NAME, "id = ?", arrayOf(it)) }
}
