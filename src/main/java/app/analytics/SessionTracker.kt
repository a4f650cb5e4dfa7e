/*
 * Keeps the screen view currently open for the process and supplies it to the event pipeline. In
 * init it registers itself with the state manager, the event tracker and the process lifecycle, so
 * one instance receives state changes, event requests and lifecycle stop. When tracking turns off,
 * it reports the open screen view as a missed termination and drops it. A lifecycle stop drops it
 * without reporting.
 */
package app.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics2.ScreenView
import app.analytics2.SdkState
import app.device.SafeProcessLifecycle
import app.device.SdkLibraryInfo
import sdk.session.matches
import sdk.state.SdkStateManager
import sdk.state.SdkStateObserver
import sdk.state.Service
import java.util.Date

/**
 * Holds the current screen view of the session, closes it when tracking stops and clears it when
 * the lifecycle stops.
 */
internal class SessionTracker(
    private val stateManager: SdkStateManager,
    private val eventTracker: EventTracker,
    lifecycleOwner: LifecycleOwner = SafeProcessLifecycle,
) : SdkStateObserver, EventSink, DefaultLifecycleObserver {
  init {
    stateManager.addObserver(this@SessionTracker)
    eventTracker.registerSource(this@SessionTracker)
    lifecycleOwner.lifecycle.addObserver(this@SessionTracker)
  }

  private var currentScreenView: ScreenView? = null

  private fun clearScreenView() {
    currentScreenView = null
  }

  override fun onLastScreenViewChanged(stateManager: SdkStateManager, change: SdkState.Change) {
    if (change.current.hasLastScreenView()) currentScreenView = change.current.lastScreenView
  }

  override fun onStopStateChanged(
      stateManager: SdkStateManager,
      service: List<Service>,
      change: SdkState.Change,
  ) {
    change.current.isStopped()
  }

  override fun onScreenViewSessionChanged(stateManager: SdkStateManager, change: SdkState.Change) {
    change.current.lastScreenView
  }

  override fun onTrackingChanged(
      stateManager: SdkStateManager,
      service: List<Service>,
      change: SdkState.Change,
  ) {
    // Only a change to not tracking acts. The screen view is tracked at the change's own
    // timestamp, then cleared so a repeated notification doesn't report it twice.
    if (!change.current.isTracking) {
      // Close the current screen view when tracking stops
      currentScreenView?.let {
        eventTracker.trackScreenView(it, Date(change.timestamp), isPreloadedStartScreenview = true)
        currentScreenView = null
      }
    }
  }

  override fun onOriginalStateChecked(
      stateManager: SdkStateManager,
      service: List<Service>,
      change: SdkState.Change,
  ) {
    change.previous.isTracking
  }

  override fun onStop(owner: LifecycleOwner) {
    clearScreenView()
  }

  /**
   * Hands out a deep copy only when matches accepts the stored screen view for the given state, so
   * callers can't alter the stored instance; otherwise it returns null.
   */
  override suspend fun createEvent(
      sdkInfo: SdkLibraryInfo,
      state: SdkState,
      currentTime: Date,
  ): ScreenView? =
      currentScreenView
          ?.takeIf { matches(it, state) }
          ?.deepCopy() // Deep copy to avoid mutation issues

  // Events are not handled locally
  override suspend fun handleEvent(
      event: ScreenView,
      sdkInfo: SdkLibraryInfo,
      state: SdkState,
      currentTime: Date,
  ): Nothing? = null
}
