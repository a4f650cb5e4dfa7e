/*
 * Robolectric tests of the Heap data store over its real SQLite database. The put helper stores
 * one custom event with the live SDK state, pending reads back the names of the events that
 * store.events() still yields, and query returns the first column of raw SQL run through a fresh
 * HeapDbHelper. One test checks which users, sessions and properties pruning removes. The other
 * runs DataUploaderService against a local IngestServer and checks which messages stay stored
 * after each upload.
 */
package io.heap.store

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfoProviderImpl
import ingestserver.IngestServer
import io.heap.core.common.proto.TrackProtos
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.StateStore
import sdk.state.SdkStateManager
import storage.DataUploaderService
import storage.InfoBuilder
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HeapDataStoreTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = HeapDataStore.Provider(app).create()
    private val stateManager = SdkStateManager(StateStore.StateStoreProvider(app), DeviceInfoProviderImpl.FactoryImpl(app))

    private fun put(env: String, user: String, session: String, time: Long, name: String) {
        val event = TrackProtos.Event.newBuilder().setCustom(TrackProtos.Event.Custom.newBuilder().setName(name))
        store.storeMessage(env, user, session, Date(time), TrackProtos.Message.newBuilder().setEvent(event), stateManager.getLiveState())
    }

    /**
     * Each stored row is parsed back into a TrackProtos.Message and reduced to its custom event
     * name, so the lists compare the surviving messages in the store's order.
     */
    private fun pending() = runBlocking { store.events().toList() }.map { TrackProtos.Message.parseFrom(it.event()).event.custom.name }

    /**
     * The sequence reads rows until moveToNext returns false, and use closes the cursor afterward.
     */
    private fun query(sql: String): List<String> = HeapDbHelper(app).readableDatabase.rawQuery(sql, null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
    }

    @Test
    fun pruningDropsQuietUsersAndSessionsWithWhatTheyHoldButKeepsTheActiveOnes() {
        // User "old" is created at 1_000, before the 2_000 cutoff given to prune, and gets one
        // property and one message; all three are expected to be gone.
        store.createUser("42", "old", "ann", Date(1_000))
        store.insertOrUpdateUserProperties("42", "old", mapOf("tier" to "3"))
        put("42", "old", "s0", 1_000, "old user")
        put("42", "me", "s1", 1_000, "old session")
        put("42", "me", "s2", 1_000, "active session")
        put("43", "other", "s3", 1_000, "other environment")
        store.updateIdentity("42", "me", "bob")
        // The asserted users row "42 me bob" shows that this later createUser with a null identity
        // keeps the identity set just before it.
        store.createUser("42", "me", null, Date(3_000))

        // The current environment, user and session come first: s2 and user "me" stay, while s1 of
        // the same user and everything of user "old" go, and environment 43 is left alone.
        store.prune("42", "me", "s2", Date(System.currentTimeMillis() + 60_000), Date(2_000))

        assertEquals(listOf("active session", "other environment"), pending())
        // IFNULL prints a null identity as "-", which is how the row for user "other" shows up
        // without createUser ever being called for it.
        assertEquals(listOf("42 me bob", "43 other -"), query("SELECT environment_id || ' ' || user_id || ' ' || IFNULL(identity, '-') FROM users ORDER BY 1"))
        // The "tier" property went with user "old".
        assertEquals(emptyList<String>(), query("SELECT name FROM user_properties"))
    }

    @Test
    fun uploadsSendWhatFitsTheLimitsAndDeleteOnlyWhatWasAccepted() {
        val server = IngestServer().start()
        DataUploaderService.uploadUrl = "${server.baseUrl}/api/track"
        val uploader = DataUploaderService(InfoBuilder.Provider(app).create())
        listOf("a", "b", "c").forEach { put("42", "7", "1", 1_000, it) }

        server.responseCode = 500
        // handleTrack records the messages before it answers with the status, so this failed batch
        // of a and b reaches server.messages even though nothing is deleted.
        assertFalse(uploader.upload(store, stateManager, 2, 1_000_000))
        assertEquals(listOf("a", "b", "c"), pending())

        server.responseCode = 200
        // The third argument caps the batch at two messages: a and b are accepted and deleted, and
        // c is left.
        assertTrue(uploader.upload(store, stateManager, 2, 1_000_000))
        assertEquals(listOf("c"), pending())
        // Even with a one-byte fourth argument, c is sent and deleted. The next call finds
        // nothing, sends nothing new and still returns true, so the server ends with a, b, a, b,
        // c.
        assertTrue(uploader.upload(store, stateManager, 10, 1))
        assertTrue(uploader.upload(store, stateManager, 10, 1))
        assertEquals(listOf("a", "b", "a", "b", "c"), server.messages.map { it.event.custom.name })
        server.stop()
    }
}
