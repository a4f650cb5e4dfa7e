/*
 * Robolectric tests of SdkStateManager covering session start, extension, expiry and replacement,
 * state reloaded by a new manager, identity, session properties, and screen views. Every manager()
 * is built over the same application context, so a second manager loads what the first one
 * persisted. The start helper opens a manual session in environment 42 and then starts the PA
 * service. Times are offsets from a fixed t, and a session's end is always compared as its last
 * activity plus SESSION_TIMEOUT_MS.
 */
package sdk.state

import app.analytics2.AutocapturedScreenViewProperties
import app.analytics2.Environment
import app.analytics2.ScreenView
import app.analytics2.ScreenViewKind
import app.analytics2.SdkState
import app.analytics2.SdkState.ServiceType
import app.device.DeviceInfoProviderImpl
import app.util.TimestampUtils
import com.solraren.proto.state.v1.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.StateStore

/** The state side of sessions, restart, identity, screen views and properties. */
@RunWith(RobolectricTestRunner::class)
class SdkStateManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val t = 1_700_000_000_000L
    private val timeout = SdkState.SESSION_TIMEOUT_MS

    private fun manager() = SdkStateManager(StateStore.StateStoreProvider(context), DeviceInfoProviderImpl.FactoryImpl(context))

    /** What SdkFacade.startRecording does: the local PA config, then the PA service. */
    private fun SdkStateManager.start(at: Long) = apply {
        startManualSession(Environment(State.SdkState.LocalPaConfig.newBuilder().setEnvironmentId(42).build()), at)
        startService(ServiceType.PA, "1.0.0", at)
    }

    /**
     * The !! throws if the state is null.
     */
    private val SdkState?.sess get() = this!!.persistedState.user.session
    /**
     * The proto endTime is turned into epoch milliseconds so that it can be compared with t plus
     * offsets.
     */
    private val State.SdkSession.end get() = TimestampUtils.toMillis(endTime)

    @Test
    fun sessionStartsExtendsEndsAndIsReplacedOnTheNextEvent() {
        val m = manager()
        val seen = mutableListOf<String>()
        m.addObserver(object : SdkStateObserver {
            override fun onSessionStarted(stateManager: SdkStateManager, change: SdkState.Change) { seen += "start" }
            override fun onSessionExpired(stateManager: SdkStateManager, change: SdkState.Change) { seen += "end" }
        })
        m.start(t)
        val first = m.getLiveState().sess
        // Starting at t sets the end to t + timeout.
        assertEquals(t + timeout, first.end)

        // updateLastActivity (extend or create) and an EXTEND_IF_ACTIVE event both move the end.
        assertEquals(t + 10_000 + timeout, m.extendOrCreateSession(t + 10_000).sess.end)
        // An extension keeps the session id and moves the end to t + 20_000 + timeout.
        val extended = m.extendSession(t + 20_000).sess
        assertEquals(first.sessionId, extended.sessionId)
        assertEquals(t + 20_000 + timeout, extended.end)

        m.endSession(t + 30_000)
        // After endSession at t + 30_000, a copy taken at that same time no longer has a valid
        // session.
        assertFalse(m.copyLiveState(t + 30_000).isSessionValid())
        val next = m.extendOrCreateSession(t + 40_000).sess
        assertNotEquals(first.sessionId, next.sessionId)
        // The replacement gets a new id, and its sessionNumber counts up to 2.
        assertEquals(2L, next.sessionNumber)
        // Extending fires neither callback, so only the two starts and the one end are seen.
        assertEquals(listOf("start", "end", "start"), seen)
    }

    @Test
    fun sessionExpiresOneMillisecondAfterItsEnd() {
        val m = manager().start(t)
        val first = m.getLiveState().sess
        val end = first.end
        // Validity includes the end millisecond itself and stops one millisecond after it.
        assertTrue(m.copyLiveState(end).isSessionValid())
        assertFalse(m.copyLiveState(end + 1).isSessionValid())
        // An expired session is not revived by EXTEND_IF_ACTIVE ...
        assertEquals(first, m.extendSession(end + 1).sess)
        // ... but replaced by the next event that may create one.
        val next = m.createSessionIfExpired(end + 1).sess
        assertNotEquals(first.sessionId, next.sessionId)
        // The new session's end is counted from end + 1, the time of the event that created it.
        assertEquals(end + 1 + timeout, next.end)
    }

    @Test
    fun identityAndSessionPropertiesSurviveARestart() {
        val m = manager().start(t)
        m.identify("ann@example.com", t + 1)
        m.addSessionProperties(mapOf("plan" to "pro"), t + 2)
        val before = m.getLiveState().persistedState

        // A fresh manager over the same context stands in for an app restart and reads the
        // persisted state.
        val loaded = manager().getLiveState()
        assertEquals("ann@example.com", loaded.persistedState.user.identity)
        assertEquals(before.user.userId, loaded.persistedState.user.userId)
        assertEquals(before.user.session, loaded.persistedState.user.session)
        // Session properties come back through eventProperties of the reloaded state.
        assertEquals("pro", loaded.eventProperties["plan"]?.stringValue)
    }

    @Test
    fun screenViewIsRecordedOnlyWhileTrackingAndRenamedBySetPageName() {
        val m = manager()
        val updated = mutableListOf<String>()
        m.addObserver(object : SdkStateObserver {
            override fun onScreenViewUpdated(stateManager: SdkStateManager, change: SdkState.Change) {
                updated += change.current.screenviewInfo!!.componentOrClassName
            }
        })
        fun view() = ScreenView(ScreenViewKind.Autocaptured(AutocapturedScreenViewProperties("MainActivity", null, null, null, emptyMap(), emptyMap())))

        // trackScreenView returns false before a session and the PA service are started.
        assertFalse(m.trackScreenView(view(), t))
        m.start(t)
        val sv = view()
        assertTrue(m.trackScreenView(sv, t + 1))
        assertEquals(listOf("MainActivity"), updated)
        // trackScreenView fills the passed ScreenView's metadata with the current session.
        assertEquals(m.getLiveState().sess.sessionId, sv.metadata!!.paEnvironment!!.session!!.sessionId)

        m.setPageName("Home", t + 2)
        assertEquals("Home", m.getLiveState().screenviewInfo!!.title)
        // setPageName changes the title to "Home" without another onScreenViewUpdated call.
        assertEquals(1, updated.size)
    }
}
