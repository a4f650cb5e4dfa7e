/*
 * The writes the facade makes to the Heap store: users with their identity, user properties, and
 * each mapped message under its environment, user and session.
 */
package storage

import app.analytics2.SdkState
import io.heap.core.common.proto.TrackProtos
import java.util.Date

interface DataStoreSdkOperations {
    fun createUser(environmentId: String, userId: String, identity: String?, creationDate: Date)

    fun updateIdentity(environmentId: String, javascriptCompatibleUserId: String, identity: String)

    fun insertOrUpdateUserProperties(environmentId: String, userId: String, properties: Map<String, String>)

    /**
     * The message is completed with the state's cs path and properties before it is stored.
     */
    fun storeMessage(
        environmentId: String,
        userId: String,
        sessionId: String,
        time: Date,
        message: TrackProtos.Message.Builder,
        state: SdkState
    )

    interface Provider {
        fun create(): DataStoreSdkOperations
    }
}
