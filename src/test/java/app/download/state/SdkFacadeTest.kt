/*
 * Exercises the public SDK facade returned by RecordingSdk.start, together with the recording
 * plugins attached to it. Each test calls the facade and then waits, through awaitMain, for work
 * posted to the main thread. It then checks the state manager's live state, the recorded plugin
 * calls, the captured events, the log and the telemetry counters. The tests cover stopping and
 * user deletion, identity and sessions, pageviews and screen views, properties, interactions and
 * custom events, visibility changes, session replacement, and options that need an entitlement.
 */
package app.download.state

import android.app.Activity
import android.app.Application
import app.analytics.PageviewState
import app.analytics2.SdkState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import heap.bridge.RecordingPlugin
import heap.bridge.RecordingSdk
import heap.bridge.awaitMain
import heap.bridge.logged
import io.heap.core.Options
import io.heap.store.HeapDbHelper
import kotlinx.coroutines.runBlocking
import lifecycle.AppStateMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pageview.PageviewProperties
import sdk.initializer.SdkInitializer
import sdk.initializer.StartupEventImpl
import telemetry.TelemetryClient
import java.net.URI
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SdkFacadeTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun stopRecordingStopsTrackingTellsPluginsAndDeletesTheUser() {
        val api = RecordingSdk.start()
        // The bridge's calls list records what the SDK tells it; "stop" is looked for in that
        // list.
        val bridge = RecordingPlugin("bridge").also { api.attachBridge(it) }

        api.stopRecording(deleteUser = true)
        awaitMain { "stop" in bridge.calls }

        // With deleteUser = true, tracking is stopped, the deletion is logged and no user id is
        // left.
        assertEquals(SdkState.TrackingState.STOPPED, api.stateManager.getLiveState().isTracking())
        assertTrue(logged("The user was deleted."))
        assertNull(api.getUserId())
    }

    @Test
    fun identifyStoresTheIdentityAndRefusesAnEmptyOne() {
        val api = RecordingSdk.start()
        api.identify("ann@example.test")
        // The empty identity is refused and logged, and the earlier identity is kept.
        api.identify("")

        assertTrue(logged("called with an empty string"))
        assertEquals("ann@example.test", api.getIdentity())
        // Environment id "42" comes from RecordingSdk.start; the plugins later record "start 42".
        assertEquals("42", api.getEnvironmentId())
        assertNotNull(api.getUserId())
        // For the current time, both ways of asking for the session give the same id.
        assertEquals(api.getSessionId(), api.getSessionIdAt(Date()))
        assertEquals("ann@example.test", api.stateManager.getLiveState().persistedState.user.identity)
    }

    @Test
    fun sessionIdIsNullOnlyAfterTheSessionExpired() {
        val api = RecordingSdk.start()
        val session = api.stateManager.getLiveState().buildUserPayload()!!.paEnvironment!!.session!!
        val expiration = session.expirationDateInMilliseconds

        // Taking the expiration time as E: at E getSessionId still returns the id, and at E + 1 it
        // returns null.
        assertEquals(session.sessionId.toString(), api.getSessionId(Date(expiration)))
        assertNull(api.getSessionId(Date(expiration + 1)))
        // getSessionIdAt still returns the id after expiry, unlike getSessionId.
        assertEquals(session.sessionId.toString(), api.getSessionIdAt(Date(expiration + 1)))
    }

    @Test
    fun trackPageviewReturnsItsSessionAndPageviewAndStartsAScreenview() {
        val api = RecordingSdk.start()
        val events = RecordingSdk.events(api)
        // The referrer has a query and a fragment, so every URL part can be checked.
        val referrer = URI("https://shop.example/cart?x=1#top")
        val result = api.trackPageview(PageviewProperties(title = "HomeActivity", url = "Home", referrer = referrer))!!
        awaitMain { events.any { it.kindCase == Event.KindCase.SCREENVIEW_START } }

        // The screen view URL keeps each part of the URI in its own field.
        val url = events.first { it.kindCase == Event.KindCase.SCREENVIEW_START }.header.screenviewInfo.url
        // The fields hold the referrer's parts without separators: "/cart", not "?x=1" or "#top".
        assertEquals(listOf("https", "shop.example", "/cart", "x=1", "top"), listOf(url.protocol, url.host, url.path, url.query, url.fragment))

        assertEquals(api.getSessionId(), result.session.id)
        assertEquals("HomeActivity", result.pageview.viewController)
        api.setScreenName("Checkout")
        // The pageview is rebuilt from the returned screen view and keeps the same pageview id.
        val rebuilt = runBlocking { api.buildPageviewAsync(result.screenView, null, null, null) }!!
        assertEquals(result.pageview.id, rebuilt.id)
        // No title is passed, so the screen name set just before, "Checkout", is expected as the
        // title.
        assertEquals("Checkout", runBlocking { api.trackPageviewAsync(null, null, Date()) }!!.title)
    }

    @Test
    fun sessionPropertiesAreSanitizedAndUserPropertiesStored() {
        val api = RecordingSdk.start()
        // The empty key and the null value are dropped; only "plan" is kept.
        api.addSessionProperties(mapOf("plan" to "pro", "" to "dropped", "none" to null))
        // The Int 3 is expected in the user_properties table as the text "3".
        api.setUserProperties(mapOf("tier" to 3))

        val keys = api.stateManager.getLiveState().eventProperties.keys
        assertTrue("plan" in keys && "" !in keys && "none" !in keys)
        // The database check runs only when RecordingSdk.storeContext is not null.
        RecordingSdk.storeContext?.let { context ->
            awaitMain {
                HeapDbHelper(context).readableDatabase
                    .rawQuery("SELECT value FROM user_properties WHERE name = ?", arrayOf("tier"))
                    .use { it.moveToFirst() && it.getString(0) == "3" }
            }
        }
    }

    @Test
    fun pageviewInteractionsAndCustomEventsAreCommittedAndABlankNameIsRefused() {
        val api = RecordingSdk.start()
        val events = RecordingSdk.events(api)
        val pageview = api.trackPageview(PageviewProperties(title = "CartActivity"))
        // The ids list lines up with the class names, so the null id belongs to LinearLayout and
        // "buy_button" to Button. The second map is the one whose "cart" key is checked in the
        // live state's event properties at the end.
        api.onPageviewEvent(
            PageviewState.CLICK, "Buy", listOf("LinearLayout", "Button"), "onBuy", Date(), null, pageview,
            listOf(null, "buy_button"), mapOf("k" to "v"), mapOf("cart" to "1"), "https://example.test/buy"
        )
        api.trackEvent("purchase", mapOf("total" to 12.5))
        // The blank name is refused and logged, so only "purchase" is expected as a custom event.
        api.trackEvent("  ")
        awaitMain { events.any { it.hasClick() } && events.any { it.hasCustomEvent() } }

        val click = events.first { it.hasClick() }.click
        assertEquals(listOf("LinearLayout", "Button"), click.nodesList.map { it.className })
        assertEquals("buy_button", click.nodesList[1].id)
        assertEquals("onBuy", click.callbackName)
        val purchase = events.single { it.hasCustomEvent() }
        assertEquals("purchase", purchase.customEvent.name)
        // The custom event is sent with the screen view of the pageview before it.
        assertEquals(pageview!!.pageview.id, purchase.header.screenviewInfo.id.eventId.toString())
        assertTrue(logged("Event name is blank"))
        assertTrue("cart" in api.stateManager.getLiveState().eventProperties)
    }

    @Test
    fun sourcesAndBridgesAreToldOfVisibilityAndActivities() {
        val api = RecordingSdk.start()
        val source = RecordingPlugin("autocapture").also { api.onSourceChanged(it, false, Date()) }
        val bridge = RecordingPlugin("bridge").also { api.attachRuntimeBridge(it, Date()) }
        val tracker = (SdkInitializer.core as StartupEventImpl).liveActivityTracker
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        // Activities are stopped until the app monitor reports background, so the start below is a
        // fresh move to foreground.
        while (AppStateMonitor.isForeground()) tracker.onActivityStopped(activity)
        tracker.onActivityStarted(activity)
        tracker.onActivityResumed(activity)
        tracker.onActivityStopped(activity)
        awaitMain { "background" in source.calls && "background" in bridge.calls }

        for (plugin in listOf(source, bridge)) {
            assertEquals("start 42", plugin.calls.first())
            // Calls that mention a session or a start are filtered out. The last three must then
            // be, in order, foreground, the activity's class name, and background.
            assertEquals(listOf("foreground", "activity Activity", "background"), plugin.calls.filter { "session" !in it && "start" !in it }.takeLast(3))
        }
    }

    @Test
    fun anEndedSessionIsReplacedOnTheNextActivityAndReported() {
        val api = RecordingSdk.start()
        // The autocapture source records "session <id>" when it is told of a new session.
        val source = RecordingPlugin("autocapture").also { api.onSourceChanged(it, false, Date()) }
        val first = api.getSessionId()!!
        val reports = TelemetryClient.record.stateReports

        api.onSessionEnded(Date())
        // Once the session has ended there is no current session id until new activity is
        // reported.
        assertNull(api.getSessionId())
        // The new activity starts a second session, which the source must record. The telemetry
        // state report counter must also grow.
        api.updateLastActivity(Date())
        val second = api.getSessionId()!!
        awaitMain { "session $second" in source.calls }

        assertNotEquals(first, second)
        assertTrue(TelemetryClient.record.stateReports > reports)
    }

    @Test
    fun optionsThatNeedAnEntitlementFallBackToTheirDefaults() {
        val api = RecordingSdk.start()
        val refused = RecordingSdk.entitlementServer.refused.get()

        // Both options need an entitlement, so each is refused and logged. Options() is returned,
        // and the entitlement server's refused count rises by two.
        val options = api.applyEnvironmentOptions("42", Options(pruningLookBackWindow = 30, initialSessionMetadata = mapOf("a" to "b")))

        assertEquals(Options(), options)
        assertTrue(logged("pruningLookBackWindow option requires an entitlement"))
        assertTrue(logged("initialSessionMetadata option requires"))
        assertEquals(refused + 2, RecordingSdk.entitlementServer.refused.get())
        // Default options are expected back unchanged.
        assertEquals(Options(), api.applyEnvironmentOptions("42", Options()))
    }
}
