/*
 * The uploader's view of a data store: the stored rows read back as a flow, and deletion of the
 * rows that were sent, by their identifiers. Provider hands out the store lazily.
 */
package app.events.api

import app.events.schema.DbSchema
import kotlinx.coroutines.flow.Flow

interface DataStoreUploaderOperations {
    fun events(): Flow<DbSchema>

    fun deleteEvents(identifiers: List<String>)

    fun interface Provider {
        operator fun invoke(): DataStoreUploaderOperations
    }
}
