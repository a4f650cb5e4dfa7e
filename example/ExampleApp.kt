/*
 * The example host app. The SDK is a library, so something has to play the Android app that hosts
 * it: here Robolectric does, and this class does the host's part and no more. It starts the
 * stand-in config and ingest servers on 127.0.0.1 and points the SDK's settings at them,
 * initializes the SDK, starts recording with an env id, identifies a user, tracks a pageview and
 * custom events, sets session properties, moves the main looper and the upload loops on, and prints
 * what the SDK did and what the servers received.
 *
 * Run from the repository root: mvn -B test -Dtest=ExampleApp
 */
package example

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ProcessLifecycleOwner
import app.device.ConfigUrls
import app.events.store.EventStorage
import configserver.ConfigServer
import entitlement.EntitlementService
import entitlementserver.EntitlementServer
import heap.bridge.HeapStartController
import ingestserver.IngestServer
import io.heap.core.Heap
import io.heap.core.Options
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper
import pageview.PageviewProperties
import sdk.initializer.SdkInitializer
import storage.DataUploaderService
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The SDK's own log lines, printed as they come.
        ShadowLog.stream = System.out
        val configServer = ConfigServer().start()
        val ingestServer = IngestServer(ConfigServer.SAMPLE_INGEST_PORT).start()
        val entitlementServer = EntitlementServer().start()
        try {
            // The SDK's addresses stay as given; these settings point them at the stand-ins.
            ConfigUrls.baseUrl = configServer.baseUrl + "/"
            DataUploaderService.uploadUrl = ingestServer.baseUrl + "/api/track"
            EntitlementService.baseUrl = entitlementServer.baseUrl
            step("stand-ins: config ${configServer.baseUrl}, ingest ${ingestServer.baseUrl}, entitlement ${entitlementServer.baseUrl}")

            // The host app declares the network-state permission that the SDK checks, and a real
            // app's androidx.startup inits the process lifecycle before any activity starts.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
            // The device is online over Wi-Fi.
            val cm = app.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
            initProcessLifecycle(app)
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            idle()

            SdkInitializer.initialize(app) { core -> step("initialized: core ${core.javaClass.simpleName}") }
            idleUntil("the remote config to arrive") { configServer.requests.isNotEmpty() && core().getStateManager().getLiveState().config().endpoint().isEnabled() }
            configServer.requests.forEach { step("config server: GET ${it.path} -> ${it.status}") }
            step("remote config applied: upload endpoint ${core().getStateManager().getLiveState().config().endpoint().baseUrl()}")

            HeapStartController.startRecording(app, " 42 ", Options(pruningLookBackWindow = 30))
            idleUntil("recording to start") { Heap.getHeapApi()?.getSessionId() != null }
            val api = Heap.getHeapApi()!!
            step("recording: env ${api.getEnvironmentId()}, user ${api.getUserId()}, session ${api.getSessionId()}")

            HeapStartController.callApi(app, false) { it.identify("alice@example.com") }
            HeapStartController.callApi(app, false) {
                val result = it.trackPageview(PageviewProperties(title = "Home", url = "app://home"))
                step("pageview: $result")
            }
            HeapStartController.callApi(app, false) { it.addSessionProperties(mapOf("plan" to "trial")) }
            HeapStartController.callApi(app, false) { it.trackEvent("add_to_cart", mapOf("sku" to "A-1", "price" to 9.5)) }
            HeapStartController.callApi(app, false) { it.trackEvent("checkout", mapOf("items" to 1)) }
            HeapStartController.callApi(app, false) { it.trackEvent("", mapOf("refused" to true)) }
            idle()
            step("identity ${api.getIdentity()}, user ${api.getUserId()}, session ${api.getSessionId()}")

            val store = EventStorage.Provider(app).asEventStore()
            val rows = runBlocking { store.events().toList() }
            step("stored rows before upload: ${rows.size}")

            // The batch loop waits one interval (15 s, real time) before its first upload; the Heap
            // coordinator flushes when the app goes to the background.
            idleUntil("the batch upload", seconds = 40) {
                ingestServer.batches.isNotEmpty() && runBlocking { store.events().toList() }.isEmpty()
            }
            activity.pause().stop()
            idleUntil("the Heap upload") { ingestServer.messages.isNotEmpty() }

            ingestServer.batches.forEach { received ->
                step("ingest /v1/analytics: session ${received.batch.batchHeader.sessionInfo.id.eventId}, " +
                    "${received.batch.eventsCount} events: ${received.batch.eventsList.map { IngestServer.eventName(it) }}")
            }
            step("ingest /api/track: ${ingestServer.messages.size} Heap messages")
            step("entitlement requests refused: ${entitlementServer.refused.get()}")
            val left = runBlocking { store.events().toList() }
            step("stored rows after upload: ${left.size}")
        } finally {
            configServer.stop()
            ingestServer.stop()
            entitlementServer.stop()
        }
    }

    private fun core() = SdkInitializer.core

    private fun step(line: String) = println("[example] $line")

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Moves the main looper and the clock on until the condition holds, or gives up after the limit. */
    private fun idleUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds.toLong())
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < deadline) { "gave up waiting for $what" }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(100)
        }
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun initProcessLifecycle(app: Application) = ProcessLifecycleOwner.init(app)
}
