/*
 * Knows whether the host app is in the foreground and tells its listeners when that changes. The
 * visibility is fed from the application's activity callbacks by ActivityTracking.Tracker: it is
 * recorded at once, and the listeners are told afterwards on the SDK's own thread.
 */
package lifecycle

import java.util.concurrent.CopyOnWriteArraySet

object AppStateMonitor {
    enum class AppState {
        VISIBILITY_STATE_APP_FOREGROUND,
        VISIBILITY_STATE_APP_BACKGROUND,
    }

    /**
     * A set, so a listener added twice is told once.
     */
    private val listeners = CopyOnWriteArraySet<AppStateListener>()

    @Volatile
    private var foreground = false

    fun isForeground(): Boolean = foreground

    fun addListener(listener: AppStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppStateListener) {
        listeners.remove(listener)
    }

    /**
     * Records the visibility and returns the state to announce, or null when it did not change.
     */
    internal fun update(isForeground: Boolean): AppState? {
        synchronized(this) {
            if (foreground == isForeground) return null
            foreground = isForeground
        }
        return if (isForeground) AppState.VISIBILITY_STATE_APP_FOREGROUND else AppState.VISIBILITY_STATE_APP_BACKGROUND
    }

    internal fun notifyListeners(state: AppState) {
        listeners.forEach { it.onAppStateChanged(state) }
    }
}
