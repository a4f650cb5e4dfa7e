/*
 * Checks the one-time migration done when no saved state exists. Data from the
 * SOLRAREN_SHARED_PREFS preferences, the older cs preferences and legacy Heap state files in
 * filesDir are combined into one persisted state. The first test fills these sources and expects
 * opt-out, user, session, identity, environment and custom property values to be taken over. It
 * also expects every source to be removed and the result saved at once. The second test calls
 * InitialStateLoader directly for the empty case, the cs opt-out path and an unreadable user
 * record.
 */
package app.state

import android.content.Context.MODE_PRIVATE
import app.device.hashVisitorId
import com.solraren.proto.state.v1.LegacyState.LegacyHeapSdkState
import com.solraren.proto.state.v1.State.SdkState.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.StateStore
import java.io.File

/** The first load migrates the legacy SDKs' data once and removes it. */
@RunWith(RobolectricTestRunner::class)
class InitialStateLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("SOLRAREN_SHARED_PREFS", MODE_PRIVATE)

    /**
     * Writes a serialized LegacyHeapSdkState and sets the file's modification time, which decides
     * which of several files is treated as the newest.
     */
    private fun heapFile(name: String, modified: Long, identity: String) =
        File(context.filesDir, name).apply {
            writeBytes(
                LegacyHeapSdkState.newBuilder().setEnvId("42").setUserId("7").setIdentity(identity)
                    .putProperties("tier", LegacyHeapSdkState.PropertyValue.newBuilder().setString("gold").build())
                    .build().toByteArray()
            )
            setLastModified(modified)
        }

    @Test
    fun firstLoadMigratesPrefsAndNewestHeapFileThenRemovesThem() {
        prefs.edit()
            .putBoolean("IS_MIGRATED_FROM_PREFS_HELPER", true)
            .putBoolean("IS_OPT_OUT", true)
            .putString("USER_ID", """{"uid":"abc-123","timestamp":1000}""")
            .putInt("SESSION_ID", 3)
            .putInt("SCREEN_NUMBER", 5)
            .commit()
        val old = heapFile("heap-state-old", 100_000, "old@example.com")
        // Modified at 200 000 versus 100 000 ms, this file is the newer one, so its identity is
        // the one expected to be migrated.
        val newest = heapFile("heap-state-new", 200_000, "ann@example.com")

        val state = StateStore(context).load()!!.persistedState
        // The opt-out was read before the user step cleared its key.
        assertEquals(Status.EXPLICIT_OPT_OUT, state.status)
        assertEquals("abc-123", state.user.visitorId)
        // userId is the hashVisitorId of the uid, not the raw uid.
        assertEquals("abc-123".hashVisitorId, state.user.userId)
        assertEquals(3L, state.user.session.sessionNumber)
        assertEquals(5L, state.user.session.screenCount)
        assertEquals("ann@example.com", state.user.identity)
        assertEquals(42L, state.user.environmentId)
        assertEquals(setOf("tier"), state.customEventPropertiesMap.keys)

        assertFalse(prefs.contains("USER_ID") || prefs.contains("IS_OPT_OUT") || prefs.contains("SESSION_ID"))
        assertFalse(old.exists() || newest.exists())
        // Saved at once: the next start loads it without migrating again.
        assertEquals(state, StateStore(context).load()!!.persistedState)
    }

    @Test
    fun oldSchemaOptOutAndUnreadableUserAreMigratedOnceOrDropped() {
        // With no prefs and no legacy files there is nothing to migrate, so no initial state is
        // produced.
        assertNull(InitialStateLoader(context).loadInitialState())

        // Without the migrated marker the opt-out comes from the older "cs" file.
        val cs = context.getSharedPreferences("cs", MODE_PRIVATE)
        cs.edit().putBoolean(PrefKey.CS_OPT_OUT.getKey(), false).commit()
        // A stored false in the cs file becomes an explicit opt-in, and the key is removed
        // afterwards.
        assertEquals(Status.EXPLICIT_OPT_IN, InitialStateLoader(context).loadInitialState()!!.persistedState.status)
        assertFalse(cs.contains(PrefKey.CS_OPT_OUT.getKey()))

        // A user record that is no JSON migrates nothing but is removed all the same.
        prefs.edit().putString("USER_ID", "not json").putInt("SESSION_ID", 1).commit()
        // The unparsable USER_ID still yields no state even though SESSION_ID is present.
        assertNull(InitialStateLoader(context).loadInitialState())
        assertFalse(prefs.contains("USER_ID"))
    }
}
