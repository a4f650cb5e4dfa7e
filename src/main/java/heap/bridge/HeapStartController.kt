/*
 * Coordinates SDK startup with API calls that arrive before the SDK is ready. callApi and
 * startHeap either act on an existing HeapApi or trigger SdkInitializer once, and resumeStartup
 * then runs the deferred start or drains queued calls. Between a start request and a passing ready
 * check, calls are queued up to 200. A 50 ms main-thread poll re-runs the check until it passes or
 * a 5-second deadline expires, and then markInitialized replays queued calls on each caller's
 * dispatcher. The flags, queue and pending start are shared state guarded by lock.
 */
package heap.bridge

import api.HeapApi
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.heap.core.Heap
import io.heap.core.Options
import errors.ErrorReporter
import app.device.Logger
import sdk.initializer.SdkInitializer
import telemetry.TelemetryClient
import recording.RecordingHeapApi
import java.util.Date

internal object HeapStartController {
  private const val PENDING_QUEUE_LIMIT = 200
  private const val READY_TIMEOUT_MS = 5_000L

  /**
   * Holds a start deferred until the SDK exists, together with the check that decides when queued
   * calls may run.
   */
  private data class PendingStart(val action: (HeapApi) -> Unit, val isReady: (HeapApi) -> Boolean)
  /**
   * dispatch is captured at enqueue time, so each queued action later runs on the calling thread's
   * looper, or inline if that thread had none.
   */
  private data class PendingCall(val dispatch: (Runnable) -> Unit, val action: (HeapApi) -> Unit)

  private val lock = Any()

  @Volatile
  private var initScheduled = false

  @Volatile
  private var startRequested = false

  @Volatile
  private var initialized = false

  /**
   * retryScheduled keeps at most one delayed retry outstanding, and a readyDeadline of 0 means no
   * deadline is armed.
   */
  private var retryScheduled: Boolean = false
  private var readyDeadline: Long = 0L
  private var readyCheck: ((HeapApi) -> Boolean)? = null

  private val mainHandler: Handler = Handler(Looper.getMainLooper())
  private val pendingCalls: ArrayDeque<PendingCall> = ArrayDeque(PENDING_QUEUE_LIMIT)
  private var pendingStart: PendingStart? = null

  fun startSessionBridge(api: HeapApi, envId: String, options: Options, startTime: Date) {
    startSessionInternal(api, envId, options, startTime)
  }

  fun resumeStartup(context: Context) {
    resumeStartupInternal(context)
  }

  private fun createDispatcher(): (Runnable) -> Unit {
    // A thread without a Looper cannot receive posts, so its queued actions run inline on
    // whichever thread drains the queue.
    val looper = Looper.myLooper() ?: return ImmediateDispatcher
    val handler = Handler(looper)
    return { runnable -> handler.post(runnable) }
  }

  private fun startSessionInternal(api: HeapApi, envId: String, options: Options, startTime: Date) {
    api.startRecording(envId, options, startTime)
    TelemetryClient.setSession(api.getSessionId())
    TelemetryClient.recordStart(api as? RecordingHeapApi, startTime)
  }

  private fun drainPendingCalls(api: HeapApi) {
    // When reporting is disabled, the queue is left untouched and nothing is dispatched.
    if (ErrorReporter.isDisabled()) {
      return
    }
    val callsSnapshot =
        synchronized(lock) {
          // Copying and clearing under the lock, then dispatching outside it, keeps actions from
          // running while the lock is held and lets new calls enqueue meanwhile.
          val snapshot = pendingCalls.toList()
          pendingCalls.clear()
          snapshot
        }
    callsSnapshot.forEach { pending -> pending.dispatch(Runnable { runPendingCall(pending, api) }) }
  }

  private fun runPendingCall(pending: PendingCall, api: HeapApi) {
    try {
      pending.action(api)
    } catch (death: ThreadDeath) {
      throw death
    } catch (ex: Throwable) {
      ErrorReporter.report(ex)
    }
  }

  private fun drainIfReady(api: HeapApi) {
    val ready =
        synchronized(lock) {
          // Drain is allowed when no start was requested, as with plain queued calls, or once the
          // ready check has passed.
          !startRequested || initialized
        }
    if (!ready) {
      return
    }
    drainPendingCalls(api)
  }

  private fun enqueueCall(dispatch: (Runnable) -> Unit, action: (HeapApi) -> Unit) {
    // Callers hold lock here, and once 200 entries are queued, new calls are dropped while older
    // ones are kept.
    if (pendingCalls.size >= PENDING_QUEUE_LIMIT) {
      Logger.warn("Heap init pending; API queue full. Dropping call.")
      return
    }
    pendingCalls.addLast(PendingCall(dispatch, action))
  }

  private fun markInitialized(api: HeapApi) {
    synchronized(lock) {
      initialized = true
      retryScheduled = false
      readyDeadline = 0L
      readyCheck = null
    }
    drainPendingCalls(api)
  }

  private fun resumeStartupInternal(context: Context) {
    val pending: PendingStart?
    val api =
        synchronized(lock) {
          Heap.ensureHeapApiCreated(context)
          // A null API returns from resumeStartupInternal entirely, leaving pendingStart in place
          // for a later attempt.
          val current = Heap.getHeapApi() ?: return
          pending = pendingStart
          pendingStart = null
          current
        }
    if (pending != null) {
      runStart(api, pending.action, pending.isReady)
      return
    }
    drainIfReady(api)
  }

  private fun armReadyCheck(isReady: (HeapApi) -> Boolean) {
    // Callers hold lock; for example, arming at elapsedRealtime 10,000 ms sets the deadline to
    // 15,000 ms.
    initialized = false
    readyCheck = isReady
    readyDeadline = SystemClock.elapsedRealtime() + READY_TIMEOUT_MS
  }

  private fun runStart(api: HeapApi, start: (HeapApi) -> Unit, isReady: (HeapApi) -> Boolean) {
    try {
      start(api)
      synchronized(lock) {
        readyCheck = isReady
      }
      if (isReady(api)) {
        markInitialized(api)
        return
      }
      // scheduleRetry only polls while calls are queued, and callApi calls it again after each
      // enqueue.
      scheduleRetry(api)
    } catch (death: ThreadDeath) {
      throw death
    } catch (ex: Throwable) {
      ErrorReporter.report(ex)
    }
  }

  private fun scheduleRetry(api: HeapApi) {
    val shouldSchedule =
        synchronized(lock) {
          if (initialized || retryScheduled || pendingCalls.isEmpty()) {
            // This return leaves scheduleRetry from inside the synchronized block, so
            // shouldSchedule is only ever true past this point.
            return
          }
          retryScheduled = true
          true
        }
    if (!shouldSchedule) {
      return
    }
    mainHandler.postDelayed({ retryDrain(api) }, 50L)
  }

  // Polls the ready check until it passes or the deadline has expired.
  private fun retryDrain(api: HeapApi) {
    val check: ((HeapApi) -> Boolean)?
    val timedOut: Boolean
    synchronized(lock) {
      retryScheduled = false
      if (initialized) {
        return
      }
      check = readyCheck
      // For example, with a deadline of 15,000 and a clock of 15,050, timedOut is true and queued
      // calls drain even though the check never passed.
      timedOut = readyDeadline > 0L && SystemClock.elapsedRealtime() >= readyDeadline
    }
    if (timedOut) {
      Logger.warn("Heap start did not become ready before timeout. Draining queued calls anyway.")
      markInitialized(api)
      return
    }
    if (check != null) {
      val ready =
          try {
            check(api)
          } catch (death: ThreadDeath) {
            throw death
          } catch (ex: Throwable) {
            ErrorReporter.report(ex)
            // A throwing check counts as not ready, so polling continues until the deadline.
            false
          }
      if (ready) {
        markInitialized(api)
        return
      }
    }
    scheduleRetry(api)
  }

  fun callApi(context: Context, allowQueue: Boolean, action: (HeapApi) -> Unit) {
    if (ErrorReporter.isDisabled()) {
      return
    }
    val dispatcher = createDispatcher()
    val api = Heap.getHeapApi()
    if (api != null) {
      val queued =
          synchronized(lock) {
            // While a start is requested but not yet confirmed ready, calls are queued instead of
            // run, keeping them ordered after the start.
            if (startRequested && !initialized) {
              enqueueCall(dispatcher, action)
              true
            } else {
              false
            }
          }
      if (queued) {
        scheduleRetry(api)
        return
      }
      // With no start pending, the action runs immediately on the calling thread.
      action(api)
      return
    }
    if (!allowQueue && !startRequested) {
      Logger.info("Heap.startRecording was never called. Ignoring call queued for init.")
      return
    }
    val appContext = context.applicationContext
    val shouldInit =
        synchronized(lock) {
          enqueueCall(dispatcher, action)
          // initScheduled ensures SdkInitializer.initialize is triggered only once across both
          // callApi and startHeap.
          if (!initScheduled) {
            initScheduled = true
            true
          } else {
            false
          }
        }
    if (shouldInit) {
      SdkInitializer.initialize(appContext) { resumeStartup(appContext) }
    }
  }

  fun startHeap(
      context: Context,
      isReady: (HeapApi) -> Boolean,
      action: (HeapApi) -> Unit
  ) {
    if (ErrorReporter.isDisabled()) {
      return
    }
    val existingApi = Heap.getHeapApi()
    if (existingApi != null) {
      synchronized(lock) {
        startRequested = true
        // Re-arming sets initialized to false, so after a repeated start, calls queue again until
        // its check passes.
        armReadyCheck(isReady)
      }
      runStart(existingApi, action, isReady)
      return
    }
    val appContext = context.applicationContext
    val shouldInit =
        synchronized(lock) {
          startRequested = true
          pendingStart = PendingStart(action, isReady)
          armReadyCheck(isReady)
          if (!initScheduled) {
            initScheduled = true
            true
          } else {
            false
          }
        }
    if (shouldInit) {
      SdkInitializer.initialize(appContext) { resumeStartup(appContext) }
    }
    // If initialization produced an API synchronously, the pending start runs here. Whichever of
    // this path and resumeStartup takes pendingStart first under the lock runs it, and the other
    // sees null.
    val initializedApi =
        Heap.getHeapApi()
            ?: return
    val pendingToRun =
        synchronized(lock) {
          val current = pendingStart
          pendingStart = null
          current
        }
    if (pendingToRun != null) {
      runStart(initializedApi, pendingToRun.action, pendingToRun.isReady)
    }
  }

  fun startRecording(context: Context, envId: String, options: Options) {
    val startDate = Date()
    startHeap(
        context,
        { true },
        { api -> startSessionBridge(api, envId, options, startDate) })
  }

  /**
   * Returned by createDispatcher for threads without a Looper.
   */
  private object ImmediateDispatcher : (Runnable) -> Unit {
    override fun invoke(runnable: Runnable) {
      runnable.run()
    }
  }
}
