/*
 * Opens the app's SQLite database at schema version 1, creating the tables through DbSchema when
 * the file is first created and enabling foreign-key enforcement on every writable open; upgrades
 * only log.
 */
package pelrarex

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.device.Logger
import app.events.schema.DbSchema

internal class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(
        context, DATABASE_NAME,
        null, SCHEMA_VERSION
    ) {
    /**
     * Closes the helper before deleting so no open connection holds the file; any exception is
     * logged and reported as false.
     */
    fun deleteDatabase(context: Context): Boolean {
        close()
        val databasePath = context.getDatabasePath(databaseName)
        return runCatching {
            SQLiteDatabase.deleteDatabase(databasePath)
        }
            .onFailure {
                Logger.warn("Deletion of database file failed: " + it.message)
            }
            .getOrDefault(false)
    }

    override fun onCreate(db: SQLiteDatabase) {
        DbSchema.createTables(db)
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Logs only, leaving existing tables as they are.
        Logger.debug("CSQ DB onUpgrade is not supported.")
    }

    companion object {
        const val DATABASE_NAME = "com.solraren.db"
        const val SCHEMA_VERSION = 1
    }
}
