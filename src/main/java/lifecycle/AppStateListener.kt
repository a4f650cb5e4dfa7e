/*
 * Told by AppStateMonitor each time the host app moves between foreground and background.
 */
package lifecycle

interface AppStateListener {
    fun onAppStateChanged(state: AppStateMonitor.AppState)
}
