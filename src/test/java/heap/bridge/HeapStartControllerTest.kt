/*
 * Tests HeapStartController with RecordingSdk, and with awaitMain driving the main looper.
 * Starting recording creates the API, trims the environment id, begins tracking and tells a source
 * attached through callApi about the start and session. A later start with an invalid id leaves
 * the session unchanged. callApi runs its block at once when recording already runs. While a
 * startHeap start is pending, callApi queues calls up to 200 and replays them in order after the
 * readiness deadline.
 */
package heap.bridge

import android.app.Application
import android.os.Looper
import app.analytics2.SdkState
import io.heap.core.Heap
import io.heap.core.Options
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recording.RecordingHeapApi
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HeapStartControllerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startRecordingCreatesTheApiStartsASessionAndTellsSources() {
        val source = RecordingPlugin("autocapture")
        // callApi is issued before start, so the source is attached in time to receive the start
        // and the session.
        HeapStartController.callApi(app, true) { (it as RecordingHeapApi).onSourceChanged(source, true) }
        val api = RecordingSdk.start(" 42 ")
        awaitMain { source.calls.any { it.startsWith("session") } }

        val sessionId = api.getSessionId()!!
        assertEquals("42", api.getEnvironmentId())
        assertEquals(SdkState.TrackingState.TRACKING, api.stateManager.getLiveState().isTracking())
        assertTrue(source.calls.containsAll(listOf("start 42", "session $sessionId")))

        HeapStartController.startRecording(app, "abc", Options())
        // An id that is not numeric is logged as invalid and does not start a new session.
        awaitMain { logged("invalid environment ID") }
        assertEquals(sessionId, api.getSessionId())
    }

    @Test
    fun callApiRunsAtOnceOnceRecordingRuns() {
        RecordingSdk.start()
        var ran = false
        HeapStartController.callApi(app, false) { ran = it === Heap.getHeapApi() }
        assertTrue(ran)
    }

    @Test
    fun callsWhileAStartIsPendingQueueUpToTheLimitAndReplayInOrderAfterTheDeadline() {
        RecordingSdk.start()
        val replayed = CopyOnWriteArrayList<Int>()
        HeapStartController.startHeap(app, { false }) {}
        // Of 201 calls, the last is dropped with the queue-full log, so only 0 to 199 are
        // replayed.
        repeat(201) { i -> HeapStartController.callApi(app, false) { replayed += i } }
        assertTrue(logged("API queue full"))

        // 4.9 s of looper time is not yet past the deadline. The further 0.2 s passes it, so the
        // deadline lies between 4 900 and 5 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_900))
        assertEquals(0, replayed.size)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(logged("did not become ready before timeout"))
        assertEquals((0 until 200).toList(), replayed)
    }
}
