/*
 * Receives the changes of the SDK state. SdkStateManager.notifyObservers calls the thirteen
 * callbacks of the first group, one per flag the Change raises. Their default bodies pass the
 * change on to the finer callbacks of the second group, which observers override: each is reached
 * only for a change that means what it names. Every callback has a default body, so an observer
 * overrides only what it handles.
 */
package sdk.state

import app.analytics2.SdkMetadata
import app.analytics2.SdkState
import app.analytics2.SdkState.Change

/** The service kinds as observers name them. */
typealias Service = SdkState.ServiceType

interface SdkStateObserver {

    // ---- called by SdkStateManager.notifyObservers ----

    /** The set of tracking services changed; [channels] are those that tracked before. */
    fun onPreviouslyTrackingChannelsChanged(stateManager: SdkStateManager, channels: List<Service>, change: Change) {
        onTrackingChanged(stateManager, channels, change)
    }

    fun onOptedOut(stateManager: SdkStateManager, change: Change) {}

    fun onInAppChanged(stateManager: SdkStateManager, change: Change) {}

    /** The remote or the local configuration changed. */
    fun onConfigChanged(stateManager: SdkStateManager, change: Change) {
        onStateUpdated(stateManager, change)
        onIntervalChanged(stateManager, change)
    }

    fun onChannelsStopped(stateManager: SdkStateManager, channels: List<Service>, change: Change) {
        onServicesChangedNotify(stateManager, channels, change)
        onStopStateChanged(stateManager, channels, change)
        onStateStopped(stateManager, change)
    }

    fun onChannelsStarted(stateManager: SdkStateManager, channels: List<Service>, change: Change) {
        onTrackingStarted(stateManager, channels, change)
        onServicesChanged(stateManager, channels, change)
    }

    /** Services that tracked before the change and still track. */
    fun onChannelsTracked(stateManager: SdkStateManager, channels: List<Service>, change: Change) {
        onServicesRefreshed(stateManager, channels, change)
    }

    /** A user was created or replaced, or removed. */
    fun onUserIdChanged(stateManager: SdkStateManager, change: Change) {
        if (change.current.buildUserPayload() != null) {
            onUserCreated(stateManager, change)
        } else {
            onUserDeleted(stateManager, change)
        }
    }

    fun onIdentityChanged(stateManager: SdkStateManager, change: Change) {
        onIdentitySet(stateManager, change)
    }

    /**
     * A new session began (its start is announced and its start event tracked), or the session
     * ended without a new one.
     */
    fun onSessionChanged(stateManager: SdkStateManager, change: Change) {
        if (change.hasNewSession()) {
            onSessionStarted(stateManager, change)
            onSessionEnd(stateManager, change)
        } else if (change.sessionEnded()) {
            onSessionExpired(stateManager, change)
        }
    }

    fun onScreenViewChanged(stateManager: SdkStateManager, change: Change) {
        onLastScreenViewChanged(stateManager, change)
        if (change.current.screenviewInfo != null) {
            onScreenViewUpdated(stateManager, change)
        }
    }

    fun onUserChanged(stateManager: SdkStateManager, change: Change, metadata: SdkMetadata) {
        onSessionUpdated(stateManager, change, metadata)
    }

    fun onSessionSettingsChanged(stateManager: SdkStateManager, change: Change) {}

    // ---- reached from the callbacks above ----

    fun onTrackingChanged(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onStateUpdated(stateManager: SdkStateManager, change: Change) {}

    fun onIntervalChanged(stateManager: SdkStateManager, change: Change) {}

    fun onServicesChangedNotify(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onStopStateChanged(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onStateStopped(stateManager: SdkStateManager, change: Change) {}

    fun onTrackingStarted(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onServicesChanged(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onServicesRefreshed(stateManager: SdkStateManager, service: List<Service>, change: Change) {}

    fun onUserCreated(stateManager: SdkStateManager, change: Change) {}

    fun onUserDeleted(stateManager: SdkStateManager, change: Change) {}

    fun onIdentitySet(stateManager: SdkStateManager, change: Change) {}

    fun onSessionStarted(stateManager: SdkStateManager, change: Change) {}

    /** Tracks the start event of the session that replaced the previous one. */
    fun onSessionEnd(stateManager: SdkStateManager, change: Change) {}

    fun onSessionExpired(stateManager: SdkStateManager, change: Change) {}

    fun onSessionPaused(stateManager: SdkStateManager, change: Change) {}

    fun onLastScreenViewChanged(stateManager: SdkStateManager, change: Change) {}

    fun onScreenViewUpdated(stateManager: SdkStateManager, change: Change) {}

    fun onScreenViewSessionChanged(stateManager: SdkStateManager, change: Change) {}

    fun onSessionUpdated(stateManager: SdkStateManager, change: Change, metadata: SdkMetadata) {}

    fun onDataReady(stateManager: SdkStateManager, change: Change) {}

    fun onOriginalStateChecked(stateManager: SdkStateManager, service: List<Service>, change: Change) {}
}
