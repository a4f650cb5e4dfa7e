package heap.bridge

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import api.ActivityInfo
import app.analytics.EventTracker
import app.device.ConfigUrls
import configserver.ConfigServer
import ingestserver.IngestServer
import storage.DataUploaderService
import app.analytics2.Environment
import app.analytics2.SdkState
import app.download.state.SdkFacade
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import entitlement.EntitlementService
import entitlementserver.EntitlementServer
import io.heap.core.Heap
import io.heap.core.Options
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/** Starts recording the way a host app does, once per process, against the refusing entitlement stand-in. */
internal object RecordingSdk {
    val entitlementServer: EntitlementServer by lazy {
        EntitlementServer().start().also { EntitlementService.baseUrl = it.baseUrl }
    }

    /** Config downloads and Heap uploads go to stand-ins on 127.0.0.1, never to the SDK's own addresses. */
    private val standIns: Unit by lazy {
        ConfigUrls.baseUrl = ConfigServer().start().baseUrl
        DataUploaderService.uploadUrl = IngestServer().start().baseUrl + "/api/track"
    }

    /** The context the Heap store was opened with, when these tests created the API. */
    var storeContext: Context? = null

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun start(envId: String = " 42 "): SdkFacade {
        entitlementServer
        standIns
        val app = RuntimeEnvironment.getApplication()
        ProcessLifecycleOwner.init(app)
        if (Heap.getHeapApi() == null) storeContext = app
        HeapStartController.startRecording(app, envId, Options())
        awaitMain { (Heap.getHeapApi() as? SdkFacade)?.stateManager?.getLiveState()?.isTracking() == SdkState.TrackingState.TRACKING }
        return Heap.getHeapApi() as SdkFacade
    }

    /** Collects the events that the tracker commits from now on. */
    fun events(api: SdkFacade): List<Event> = CopyOnWriteArrayList<Event>().also { events ->
        api.tracker.addConsumer(object : EventTracker.EventConsumer {
            override fun onEvent(event: Event, batchHeader: BatchHeader, state: SdkState) { events += event }
        })
    }
}

/** Runs the main looper until the condition holds (the SDK delivers its work through it). */
internal fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

internal fun logged(text: String): Boolean = ShadowLog.getLogsForTag("CSQ").any { text in it.msg }

/** A source and bridge that records what the SDK tells it. */
internal class RecordingPlugin(override val name: String) : Source, RuntimeBridge {
    val calls = CopyOnWriteArrayList<String>()

    override suspend fun onStartRecording(environment: Environment) { calls += "start ${environment.getEnvironmentId()}" }
    override suspend fun onStopRecording() { calls += "stop" }
    override suspend fun onSessionStart(sessionId: String, timestamp: Date, foregrounded: Boolean) { calls += "session $sessionId" }
    override suspend fun onApplicationForegrounded(timestamp: Date) { calls += "foreground" }
    override suspend fun onApplicationBackgrounded(timestamp: Date) { calls += "background" }
    override suspend fun onActivityForegrounded(activityInfo: ActivityInfo, timestamp: Date) {
        calls += "activity ${activityInfo.activity?.javaClass?.simpleName}"
    }
}
