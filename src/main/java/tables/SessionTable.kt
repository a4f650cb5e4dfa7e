/*
 * The sessions table of the Heap store: one row per environment, user and session, with the time
 * of the session's latest message. Deleting a user deletes its sessions.
 */
package tables

import android.database.sqlite.SQLiteDatabase

internal object SessionTable {
    const val NAME = "sessions"

    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $NAME (" +
                "environment_id TEXT NOT NULL, " +
                "user_id TEXT NOT NULL, " +
                "session_id TEXT NOT NULL, " +
                "last_event_time INTEGER NOT NULL, " +
                "PRIMARY KEY (environment_id, user_id, session_id), " +
                "FOREIGN KEY (environment_id, user_id) REFERENCES ${TrackTable.NAME} (environment_id, user_id) ON DELETE CASCADE)"
        )
    }

    // The stored time only moves forward, so a late message does not make the session look older.
    fun upsert(db: SQLiteDatabase, environmentId: String, userId: String, sessionId: String, time: Long) {
        db.execSQL(
            "INSERT OR IGNORE INTO $NAME (environment_id, user_id, session_id, last_event_time) VALUES (?, ?, ?, ?)",
            arrayOf<Any>(environmentId, userId, sessionId, time)
        )
        db.execSQL(
            "UPDATE $NAME SET last_event_time = MAX(last_event_time, ?) WHERE environment_id = ? AND user_id = ? AND session_id = ?",
            arrayOf<Any>(time, environmentId, userId, sessionId)
        )
    }

    /**
     * Removes the environment's sessions whose latest message is older than the cutoff, except the
     * active session of the active user; their messages go with them.
     */
    fun deleteBefore(db: SQLiteDatabase, environmentId: String, activeUserId: String, activeSessionId: String, cutoff: Long): Int =
        db.delete(
            NAME,
            "environment_id = ? AND NOT (user_id = ? AND session_id = ?) AND last_event_time < ?",
            arrayOf(environmentId, activeUserId, activeSessionId, cutoff.toString())
        )
}
