/*
 * The users table of the Heap store: one row per environment and user, with the user's identity
 * and the time the user was last written. Sessions and user properties hang off these rows.
 */
package tables

import android.database.sqlite.SQLiteDatabase

internal object TrackTable {
    const val NAME = "users"

    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $NAME (" +
                "environment_id TEXT NOT NULL, " +
                "user_id TEXT NOT NULL, " +
                "identity TEXT, " +
                "last_modified INTEGER NOT NULL, " +
                "PRIMARY KEY (environment_id, user_id))"
        )
    }

    /**
     * Adds the user when missing, then refreshes the time; the identity is replaced only by a
     * non-null one, so a later write without identity keeps the stored identity.
     */
    fun upsert(db: SQLiteDatabase, environmentId: String, userId: String, identity: String?, time: Long) {
        db.execSQL(
            "INSERT OR IGNORE INTO $NAME (environment_id, user_id, identity, last_modified) VALUES (?, ?, ?, ?)",
            arrayOf<Any?>(environmentId, userId, identity, time)
        )
        db.execSQL(
            "UPDATE $NAME SET identity = COALESCE(?, identity), last_modified = MAX(last_modified, ?) " +
                "WHERE environment_id = ? AND user_id = ?",
            arrayOf<Any?>(identity, time, environmentId, userId)
        )
    }

    /**
     * Removes the environment's users last written before the cutoff, except the active one;
     * foreign keys take their sessions, messages and properties along.
     */
    fun deleteBefore(db: SQLiteDatabase, environmentId: String, activeUserId: String, cutoff: Long): Int =
        db.delete(NAME, "environment_id = ? AND user_id != ? AND last_modified < ?", arrayOf(environmentId, activeUserId, cutoff.toString()))
}
