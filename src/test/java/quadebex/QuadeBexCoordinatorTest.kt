/*
 * Robolectric tests of QuadeBexCoordinator, which takes messages from a HeapDataStore and uploads
 * them through DataUploaderService to a local IngestServer. Each test builds a coordinator over
 * this class's store with helpers that set network state and app visibility before starting it.
 * advance moves the shadow clock and then sleeps in real time so the coordinator's thread can act.
 * The tests cover an end-to-end run from tracking calls to the server, flush-then-pause on
 * backgrounding, uploads resuming after an offline run, and the start and stop rules.
 */
package quadebex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import app.analytics.PageviewState
import app.device.DeviceInfoProviderImpl
import errors.UploadCoordinatorException
import heap.bridge.RecordingSdk
import heap.bridge.awaitMain
import ingestserver.IngestServer
import io.heap.core.common.proto.TrackProtos
import io.heap.store.HeapDataStore
import lifecycle.AppStateMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import pageview.PageviewProperties
import persistence.StateStore
import sdk.initializer.SdkInitializer
import sdk.initializer.StartupEventImpl
import sdk.state.SdkStateManager
import storage.DataUploaderService
import storage.InfoBuilder
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class QuadeBexCoordinatorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The companion's lazy ingest starts one server for the whole class and points uploadUrl at
     * it, so messages collect across tests; each test therefore looks for its own event names.
     */
    private val server = ingest
    private val store = HeapDataStore.Provider(app).create()
    private val stateManager = SdkStateManager(StateStore.StateStoreProvider(app), DeviceInfoProviderImpl.FactoryImpl(app))

    /** Moves the shared clock on, then gives the coordinator's thread real time to run what fell due. */
    private fun advance(ms: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        // The sleep only gives the coordinator's thread a chance to run, so checks that need an
        // upload to have landed still wait in awaitMain.
        Thread.sleep(300)
    }

    /**
     * online(false) still leaves an active Wi-Fi network, only without NET_CAPABILITY_INTERNET.
     */
    private fun online(internet: Boolean) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
    }

    /**
     * Returns startUploading's result for environment "42": true on the first start and false on a
     * second start while running, as the last test shows.
     */
    private fun start(coordinator: QuadeBexCoordinator) =
        coordinator.startUploading("42", DataUploaderService(InfoBuilder.Provider(app).create()), store, stateManager)

    /** A fresh coordinator over this test's store, started at the default 15 s pace. */
    private fun started(foreground: Boolean): QuadeBexCoordinator {
        // Network and visibility are set before the coordinator is built, so its first run already
        // sees them.
        online(true)
        AppStateMonitor.update(foreground)
        return QuadeBexCoordinator(app).also { assertTrue(start(it)) }
    }

    private fun put(name: String) {
        val event = TrackProtos.Event.newBuilder().setCustom(TrackProtos.Event.Custom.newBuilder().setName(name))
        // Messages are stamped with the current time and carry envId "42", the same environment
        // the coordinator is started with.
        store.storeMessage("42", "7", "1", Date(), TrackProtos.Message.newBuilder().setEnvId("42").setEvent(event), stateManager.getLiveState())
    }

    private fun received() = server.messages.map { it.event.custom.name }

    @Test
    fun trackedEventsAreStoredUploadedByTheCoordinatorAndSeenByTheServer() {
        val api = RecordingSdk.start()
        DataUploaderService.uploadUrl = "${server.baseUrl}/api/track"
        val tracker = (SdkInitializer.core as StartupEventImpl).liveActivityTracker
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The tracker is stopped until AppStateMonitor reports background, so the next
        // onActivityStarted is a real move to the foreground, whatever earlier tests left behind.
        while (AppStateMonitor.isForeground()) tracker.onActivityStopped(activity)
        tracker.onActivityStarted(activity)
        online(true)
        // The returned pageview is passed to onPageviewEvent below, so the click is recorded
        // against it.
        val pageview = api.trackPageview(PageviewProperties(title = "CartActivity"))
        api.trackEvent("purchase", mapOf("total" to 12.5))
        api.onPageviewEvent(PageviewState.CLICK, "Buy", listOf("Button"), null, Date(), null, pageview, null, emptyMap(), emptyMap(), null)

        // Each trip to the background makes the coordinator flush the stored messages at once.
        awaitMain {
            tracker.onActivityStopped(activity)
            // The real pause gives the flush started by backgrounding time to reach the server
            // before the activity comes back.
            Thread.sleep(200)
            tracker.onActivityStarted(activity)
            server.messages.any { it.event.hasInteraction() } && "purchase" in received()
        }
        val purchase = server.messages.first { it.event.custom.name == "purchase" }
        assertEquals("42", purchase.envId)
        // The library version and the device model are joined into one string and compared in a
        // single check.
        assertEquals("0.3.0 Robolectric", "${purchase.library.version} ${purchase.device.model}")
        // The Double 12.5 arrives as the string property "12.5".
        assertEquals("12.5", purchase.event.custom.propertiesMap.getValue("total").string)
        assertEquals(TrackProtos.Interaction.BuiltinKind.BUILTIN_KIND_CLICK, server.messages.first { it.event.hasInteraction() }.event.interaction.builtin)
    }

    @Test
    fun backgroundingFlushesOnceThenPausesUntilTheNextForeground() {
        val coordinator = started(foreground = false)
        put("first")
        // The backgrounding flush sends "first" and then turns off backgroundUploadsAllowed.
        coordinator.onAppStateChanged(AppStateMonitor.AppState.VISIBILITY_STATE_APP_BACKGROUND)
        awaitMain { "first" in received() }
        assertFalse(coordinator.backgroundUploadsAllowed.get())

        put("second")
        // Seventy seconds covers four 15 s ticks, yet "second" is not sent while the app stays in
        // the background.
        advance(70_000)
        assertFalse("second" in received())

        coordinator.onAppStateChanged(AppStateMonitor.AppState.VISIBILITY_STATE_APP_FOREGROUND)
        assertTrue(coordinator.backgroundUploadsAllowed.get())
        // Each try moves the clock another 5 s until the next run after returning to the
        // foreground sends "second".
        awaitMain { advance(5_000); "second" in received() }
        coordinator.stopUploading()
    }

    @Test
    fun offlineRunsKeepTheNormalPaceInsteadOfBackingOff() {
        val coordinator = started(foreground = true)
        put("offline")
        // Once the internet capability is gone, the 15 s run leaves "offline" in the store.
        online(false)
        advance(15_000)
        assertFalse("offline" in received())

        online(true)
        // After one more 15 s interval with internet back, the message is expected, so the
        // interval has not grown.
        advance(15_000)
        awaitMain { "offline" in received() }
        coordinator.stopUploading()
    }

    @Test
    fun aCoordinatorStartsOnceAndCannotStartAgainAfterItStopped() {
        val coordinator = started(foreground = true)
        assertFalse(start(coordinator))
        coordinator.stopUploading()

        // Once stopped, the coordinator cannot be restarted and throws instead of returning false.
        val again = assertThrows(UploadCoordinatorException::class.java) { start(coordinator) }
        assertEquals("Upload coordinator cannot be used after being stopped.", again.message)
        val neverStarted = QuadeBexCoordinator(app)
        val stop = assertThrows(UploadCoordinatorException::class.java) { neverStarted.stopUploading() }
        assertEquals("Uploader cannot be stopped if it's not running.", stop.message)
        // Even after its stop attempt threw, a coordinator that never ran refuses to start.
        assertThrows(UploadCoordinatorException::class.java) { start(neverStarted) }
    }

    companion object {
        /** One stand-in ingest server for the class; the Heap upload address points at it. */
        private val ingest: IngestServer by lazy {
            // uploadUrl is set when the server is first used, which happens when the first test
            // instance is built.
            IngestServer().start().also { DataUploaderService.uploadUrl = "${it.baseUrl}/api/track" }
        }
    }
}
