/*
 * Opens the single SQLite file at schema version 1. It creates the event, property, session and
 * track tables on first creation and enables foreign key enforcement each time a writable
 * connection opens.
 */
package io.heap.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import tables.EventTable
import tables.PropertyTable
import tables.SessionTable
import tables.TrackTable
import app.device.Logger

internal class HeapDbHelper(context: Context) : SQLiteOpenHelper(context, "io.heap.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        EventTable.createTable(db)
        PropertyTable.createTable(db)
        SessionTable.createTable(db)
        TrackTable.createTable(db)
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    /**
     * Only logs an error; the schema is left untouched when the version changes.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Logger.error("Heap DB onUpgrade is not supported.")
    }
}
