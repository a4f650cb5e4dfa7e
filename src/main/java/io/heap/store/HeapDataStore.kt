/*
 * The Heap store over HeapDbHelper's database: users with their identity, user properties, and the
 * pending messages of each environment, user and session with their time, which the uploader reads
 * and deletes once sent. Pruning drops users and sessions that went quiet before a cutoff. Every
 * call runs through the DbDispatcher, and the writes that touch several tables run in one
 * transaction.
 */
package io.heap.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.analytics2.SdkState
import app.events.api.DataStoreUploaderOperations
import app.events.schema.DbSchema
import errors.ErrorReporter
import io.heap.core.common.proto.TrackProtos
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import storage.DataStorePruneService
import storage.DataStoreSdkOperations
import tables.EventTable
import tables.PropertyTable
import tables.SessionTable
import tables.TrackTable
import java.util.Date

internal class HeapDataStore(
    private val dispatcher: DbDispatcher
) : DataStoreSdkOperations, DataStorePruneService, DataStoreUploaderOperations {

    override fun createUser(environmentId: String, userId: String, identity: String?, creationDate: Date) =
        dispatcher.execute("createUser") {
            TrackTable.upsert(this, environmentId, userId, identity, creationDate.time)
        }

    override fun updateIdentity(environmentId: String, javascriptCompatibleUserId: String, identity: String) =
        dispatcher.execute("updateIdentity") {
            TrackTable.upsert(this, environmentId, javascriptCompatibleUserId, identity, System.currentTimeMillis())
        }

    override fun insertOrUpdateUserProperties(environmentId: String, userId: String, properties: Map<String, String>) =
        dispatcher.execute("insertOrUpdateUserProperties") {
            inTransaction {
                TrackTable.upsert(this, environmentId, userId, null, System.currentTimeMillis())
                properties.forEach { (name, value) -> PropertyTable.put(this, environmentId, userId, name, value) }
            }
        }

    /**
     * The user and session rows are added when missing, so the message always has its owners.
     */
    override fun storeMessage(
        environmentId: String,
        userId: String,
        sessionId: String,
        time: Date,
        message: TrackProtos.Message.Builder,
        state: SdkState
    ) {
        val payload = message.attachState(state).build().toByteArray()
        dispatcher.execute("storeMessage") {
            inTransaction {
                TrackTable.upsert(this, environmentId, userId, null, time.time)
                SessionTable.upsert(this, environmentId, userId, sessionId, time.time)
                EventTable.insert(this, environmentId, userId, sessionId, time.time, payload)
            }
        }
    }

    override fun prune(environmentId: String, activeUserId: String, activeSessionId: String, userCutoff: Date, sessionCutoff: Date) =
        dispatcher.execute("prune") {
            inTransaction {
                TrackTable.deleteBefore(this, environmentId, activeUserId, userCutoff.time)
                SessionTable.deleteBefore(this, environmentId, activeUserId, activeSessionId, sessionCutoff.time)
            }
        }

    /**
     * Each row's name is its row id, which deleteEvents takes back; a Heap message has no batch
     * header of its own. A failed read gives an empty flow.
     */
    @Suppress("UNCHECKED_CAST")
    override fun events(): Flow<DbSchema> =
        (dispatcher.executeForResult("events", emptyList<DbSchema>()) {
            val rows = mutableListOf<DbSchema>()
            EventTable.selectAll(this) { id, sessionId, time, payload ->
                rows += DbSchema(ByteArray(0), null, payload, id.toString(), time, sessionId)
            }
            rows
        } as List<DbSchema>).asFlow()

    override fun deleteEvents(identifiers: List<String>) =
        dispatcher.execute("deleteEvents") {
            EventTable.deleteByIds(this, identifiers)
        }

    private fun SQLiteDatabase.inTransaction(block: SQLiteDatabase.() -> Unit) {
        beginTransaction()
        try {
            block()
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Builds one store on first use and hands it out behind all three interfaces. Its dispatcher
     * is registered with ErrorReporter, so the database is closed once the SDK is disabled.
     */
    class Provider(context: Context) :
        DataStoreSdkOperations.Provider, DataStorePruneService.Provider, DataStoreUploaderOperations.Provider {
        private val store by lazy {
            val helper = HeapDbHelper(context)
            HeapDataStore(DbDispatcher(openDatabase = { helper.writableDatabase }).also { ErrorReporter.register(it) })
        }

        override fun create(): HeapDataStore = store

        override fun invoke(): HeapDataStore = store
    }
}
