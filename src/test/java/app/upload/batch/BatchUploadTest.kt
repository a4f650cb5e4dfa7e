/*
 * Drives BatchUploaderOrchestrator and BatchUploaderService against a local IngestServer, using
 * virtual time from a TestCoroutineScheduler. The init block sets up an internet-capable active
 * network, a manual session and a running PA service for environment 42. It also sets a remote
 * config whose session replay projectId holds the server URL. Events are stored in EventStorage
 * with the live state's partial batch header. The tests then advance time and check what the
 * server received and which rows remain after success, 500, 400, no answer and PA stopping.
 */
package app.upload.batch

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.analytics2.Environment
import app.analytics2.SdkState.ServiceType
import app.device.DeviceInfoProviderImpl
import app.device.NetworkInfoProvider
import app.events.store.EventStorage
import app.util.TimestampUtils
import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.CustomEvent
import ingestserver.IngestServer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import persistence.StateStore
import sdk.state.SdkStateManager
import java.net.URL

/** The upload loop against the stand-in ingest server (virtual time, 15 s interval). */
@RunWith(RobolectricTestRunner::class)
class BatchUploadTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = IngestServer().start()
    private val storage = EventStorage(context)
    private val stateManager = SdkStateManager(StateStore.StateStoreProvider(context), DeviceInfoProviderImpl.FactoryImpl(context))
    private val scheduler = TestCoroutineScheduler()

    init {
        // The host grants network access; PA tracks environment 42 and the served config names the
        // stand-in as endpoint.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val now = System.currentTimeMillis()
        // Environment 42 set here is what the batch header and the env_id query parameter carry
        // later.
        stateManager.startManualSession(Environment(State.SdkState.LocalPaConfig.newBuilder().setEnvironmentId(42).build()), now)
        stateManager.startService(ServiceType.PA, "1.0", now)
        // Only projectId of the session replay config is set, and it holds the server URL that the
        // uploads go to.
        stateManager.updateRemoteConfig(RemoteConfig.RemoteConfiguration.newBuilder().setProjectConfigurations(
            RemoteConfig.RemoteConfiguration.ProjectConfigurations.newBuilder().addProjectConfig(
                RemoteConfig.ProjectConfig.newBuilder().setSessionReplayConfig(
                    RemoteConfig.SessionReplayConfig.newBuilder().setProjectId(server.baseUrl))
            )
        ).build(), timestamp = now)
    }

    /**
     * Lazy, so the header is read only after init has started the session. The !! fails the first
     * store call if the state has no partial batch header.
     */
    private val header by lazy { stateManager.getLiveState().effectiveConfig.partialBatchHeader!! }

    @After
    fun stopServer() = server.stop()

    private fun store(vararg ids: Long) = ids.forEach { id ->
        val event = Event.newBuilder().apply {
            headerBuilder.eventInfoBuilder.setId(EventIdentifier.newBuilder().setEventId(id)).time =
                TimestampUtils.toTimestamp(System.currentTimeMillis())
            customEvent = CustomEvent.newBuilder().setName("event-$id").build()
        }.build()
        storage.insertPendingEvent(event, header)
    }

    /**
     * eventName() of a stored row gives the numeric event id, as the assertions show, not the
     * custom event name.
     */
    private fun storedIds() = runBlocking { storage.events().toList() }.map { it.eventName() }

    /**
     * advanceTimeBy runs tasks due strictly before the new virtual time, and runCurrent then runs
     * those due exactly at it. That is how a tick at 15 000 ms fires on the last millisecond.
     */
    private fun advance(ms: Long) {
        scheduler.advanceTimeBy(ms)
        scheduler.runCurrent()
    }

    /**
     * StandardTestDispatcher on the shared scheduler makes the loop run only when advance moves
     * virtual time.
     */
    private fun startLoop(intervalMs: Long = 15_000) =
        BatchUploaderOrchestrator(BatchUploaderService(), storage, stateManager, NetworkInfoProvider(context),
            intervalMs, StandardTestDispatcher(scheduler))

    @Test
    fun uploadLoopPostsHeaderAndEventsThenDeletesTheRows() {
        store(1, 2, 3)
        // Built with 60 s, the loop takes the configured 15 s from the interval change it is told
        // of on registering.
        startLoop(intervalMs = 60_000)

        // One millisecond before the first 15 s interval ends, nothing has been posted.
        advance(14_999)
        assertEquals(0, server.batches.size)
        advance(1)
        val received = server.batches.single()
        assertEquals(header, received.batch.batchHeader)
        assertEquals(42L, received.batch.batchHeader.environmentInfo.environmentId)
        assertEquals(listOf("event-1", "event-2", "event-3"), received.batch.eventsList.map { it.customEvent.name })
        // The query repeats the environment and the session id taken from the header's session
        // info.
        assertEquals("env_id=42&session_id=${header.sessionInfo.id.eventId}", received.query)
        assertEquals(listOf("gzip"), received.headers["Content-encoding"])
        // Rows are removed only after the post succeeded.
        assertEquals(emptyList<String>(), storedIds())

        // Stopping PA stops the loop: a row stored later stays.
        stateManager.stopService(ServiceType.PA, System.currentTimeMillis())
        store(4)
        advance(60_000)
        assertEquals(1, server.batches.size)
        assertEquals(listOf("4"), storedIds())
    }

    @Test
    fun serverErrorKeepsTheRowsAndWaitsFourIntervals() {
        server.responseCode = 500
        store(1, 2)
        startLoop()

        // The first post at 15 s gets a 500; both rows stay.
        advance(15_000)
        assertEquals(1, server.batches.size)
        assertEquals(listOf("1", "2"), storedIds())

        server.responseCode = 200
        // After the failure, the next attempt comes 60 s later, which is four 15 s intervals, so
        // at 59 999 ms it has not happened yet.
        advance(59_999)
        assertEquals(1, server.batches.size)
        advance(1)
        assertEquals(2, server.batches.size)
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun noAnswerKeepsTheRowsAndClientErrorDeletesThem() {
        store(1, 2)
        val service = BatchUploaderService()
        val state = stateManager.getLiveState()
        server.stop()
        // With nothing listening, uploadInternal returns false and keeps both rows.
        assertFalse(runBlocking { service.uploadInternal(storage, state, URL(server.baseUrl)) })
        assertEquals(listOf("1", "2"), storedIds())

        val other = IngestServer().start().apply { responseCode = 400 }
        // limit = 1 puts each row in its own batch, hence two posts. A 400 still returns true and
        // deletes the rows.
        assertTrue(runBlocking { service.uploadInternal(storage, state, URL(other.baseUrl), limit = 1) })
        assertEquals(2, other.batches.size)
        assertEquals(emptyList<String>(), storedIds())
        other.stop()
    }
}
