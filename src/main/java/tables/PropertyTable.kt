/*
 * The user properties table of the Heap store: one value per environment, user and property name.
 * Deleting a user deletes its properties.
 */
package tables

import android.database.sqlite.SQLiteDatabase

internal object PropertyTable {
    const val NAME = "user_properties"

    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $NAME (" +
                "environment_id TEXT NOT NULL, " +
                "user_id TEXT NOT NULL, " +
                "name TEXT NOT NULL, " +
                "value TEXT NOT NULL, " +
                "PRIMARY KEY (environment_id, user_id, name), " +
                "FOREIGN KEY (environment_id, user_id) REFERENCES ${TrackTable.NAME} (environment_id, user_id) ON DELETE CASCADE)"
        )
    }

    // A property set again replaces the earlier value.
    fun put(db: SQLiteDatabase, environmentId: String, userId: String, name: String, value: String) {
        db.execSQL(
            "INSERT OR REPLACE INTO $NAME (environment_id, user_id, name, value) VALUES (?, ?, ?, ?)",
            arrayOf(environmentId, userId, name, value)
        )
    }
}
