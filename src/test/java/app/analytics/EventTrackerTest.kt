/*
 * Drives a custom event end to end through a startup core built on the Robolectric application. A
 * manual session, a PA service, a remote config and an autocaptured screen view are set up on the
 * state manager, then the core's event tracker is given one accepted and two refused custom
 * events. storedEvents runs the main looper before reading rows from the core's event queue, which
 * the test casts to EventStorage. The assertions tie the stored custom event to the live state's
 * screen view, both in its header and in the row's payload column.
 */
package app.analytics

import android.os.Looper
import app.analytics2.AutocapturedScreenViewProperties
import app.analytics2.Environment
import app.analytics2.ScreenView
import app.analytics2.ScreenViewKind
import app.analytics2.SdkState.ServiceType
import app.device.DeviceInfoProviderImpl
import app.device.SdkLibraryInfo
import app.events.store.EventStorage
import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch_EventsOnly
import config.ConfigEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.initializer.StartupEventImpl
import tracking.ActivityTracking
import java.util.Date

/** Tracker side of a custom event: through the core's tracker it lands as a stored row. */
@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The activity tracker runs on Dispatchers.Main, so its work waits on the main looper that
     * storedEvents idles. A ConfigEventListener built on the core's eventQueue is added as a
     * consumer of the event tracker; storedEvents later reads that same queue.
     */
    private val core = StartupEventImpl(
        context, ActivityTracking.Tracker(context, CoroutineScope(Dispatchers.Main)),
        EventStorage.Provider(context), DeviceInfoProviderImpl.FactoryImpl(context),
    ).also { it.getEventTracker().addConsumer(ConfigEventListener(it.eventQueue)) }
    /**
     * One library descriptor is used for both the screen view and the custom event, so the custom
     * event's header can be checked for "test-lib".
     */
    private val library = SdkLibraryInfo("test-lib", "1.2.3", "android")

    private fun storedEvents(): List<Pair<Event, ByteArray?>> {
        // Under Robolectric, work posted to the main looper runs only when the looper is idled.
        // Idling twenty times also lets work that was posted by earlier work run.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle() }
        // Each row's event column holds a serialized EventBatch_EventsOnly; its first event is
        // paired with the row's payload bytes.
        return runBlocking { (core.eventQueue as EventStorage).events().toList() }
            .map { EventBatch_EventsOnly.parseFrom(it.event()).getEvents(0) to it.payload() }
    }

    @Test
    fun customEventIsStoredWithHeaderContextAndScreenView() {
        val stateManager = core.getStateManager()
        val now = System.currentTimeMillis()
        // The session starts at now with environment id 42; the screen view and the custom event
        // are timed after it, at now + 1 and now + 2.
        stateManager.startManualSession(Environment(State.SdkState.LocalPaConfig.newBuilder().setEnvironmentId(42).build()), now)
        stateManager.startService(ServiceType.PA, "1.0", now)
        // The remote config holds one project config whose session replay project id is set to a
        // local URL string.
        stateManager.updateRemoteConfig(RemoteConfig.RemoteConfiguration.newBuilder().setProjectConfigurations(
            RemoteConfig.RemoteConfiguration.ProjectConfigurations.newBuilder().addProjectConfig(
                RemoteConfig.ProjectConfig.newBuilder().setSessionReplayConfig(
                    RemoteConfig.SessionReplayConfig.newBuilder().setProjectId("http://127.0.0.1:1"))
            )
        ).build(), timestamp = now)
        val screen = ScreenView(ScreenViewKind.Autocaptured(
            AutocapturedScreenViewProperties("MainActivity", "Home", null, library, emptyMap(), emptyMap())
        ))
        stateManager.trackScreenView(screen, now + 1)

        // The blank key " " is expected to be dropped. The Int 3 is expected back as the string
        // "3".
        core.getEventTracker().trackCustomEvent(
            "signup", mapOf("plan" to "pro", "seats" to 3, " " to "dropped"),
            UnifiedEventTracker.ScreenViewBehavior.Auto, library, Date(now + 2),
        )
        // Refused: a blank name and one over 1014 UTF-16 units.
        core.getEventTracker().trackCustomEvent("  ", emptyMap(), UnifiedEventTracker.ScreenViewBehavior.Auto, library, Date())
        core.getEventTracker().trackCustomEvent("x".repeat(1015), emptyMap(), UnifiedEventTracker.ScreenViewBehavior.Auto, library, Date())

        val stored = storedEvents()
        // Only these three kinds appear among the stored rows, so the two refused names add no
        // other kind.
        assertEquals(setOf(Event.KindCase.SESSION_START, Event.KindCase.SCREENVIEW_START, Event.KindCase.CUSTOM_EVENT),
            stored.map { it.first.kindCase }.toSet())
        // single also fails if either refused name had been stored as a second custom event.
        val (custom, payload) = stored.single { it.first.hasCustomEvent() }
        assertEquals("signup", custom.customEvent.name)
        assertEquals(mapOf("plan" to "pro", "seats" to "3"), custom.customEvent.propertiesMap.mapValues { it.value.string })
        assertEquals("test-lib", custom.header.eventInfo.sourceLibrary.libraryName)
        // The screen dimensions come from the device info of the Robolectric display, so any
        // positive width passes.
        assertTrue(custom.header.contextInfo.screenDimensions.width > 0)
        val screenview = stateManager.getLiveState().screenviewInfo
        assertEquals(screenview, custom.header.screenviewInfo)
        // The payload column carries the same ScreenviewInfo as the header, serialized on its own.
        assertEquals(screenview, ScreenviewInfo.parseFrom(payload))
    }
}
