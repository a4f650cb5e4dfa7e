/*
 * Keeps the sources and runtime bridges that the host app registered and answers for the pageview
 * they ask about. A source or bridge that joins while recording runs is brought up to date on the
 * source callbacks executor: it is told that recording started and, with a live session, that the
 * session started. Pageviews are built from a state's current screen view, so a stored pageview is
 * only rebuilt while it is still the screen view of that state's session.
 */
package sources

import app.analytics2.SdkState
import app.device.Logger
import app.device.SdkLibraryInfo
import app.download.state.SdkConfigSupplier
import conversion.toLibraryInfo
import conversion.toPageviewInfo
import conversion.toSessionInfo
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import kotlinx.coroutines.runBlocking
import lifecycle.AppStateMonitor
import pageview.PageviewResult
import sdk.state.SdkStateManager
import util.SerialExecutor
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class SessionFacade(private val sourceCallbacksExecutor: SerialExecutor) {
    /**
     * Kept in registration order under their names; the primary source goes first, so it is told
     * first of every change.
     */
    private val sources = LinkedHashMap<String, Source>()
    private val bridges = CopyOnWriteArrayList<RuntimeBridge>()

    fun getSources(): Map<String, Source> = synchronized(sources) { LinkedHashMap(sources) }

    fun getTrackers(): List<RuntimeBridge> = bridges.toList()

    /**
     * A source registered again under its name replaces the earlier one.
     */
    fun updateSource(source: Source, primary: Boolean, timestamp: Date, stateManager: SdkStateManager) {
        synchronized(sources) {
            sources.remove(source.name)
            if (primary) {
                val others = LinkedHashMap(sources)
                sources.clear()
                sources[source.name] = source
                sources.putAll(others)
            } else {
                sources[source.name] = source
            }
        }
        Logger.info("Source ${source.name} was registered.")
        catchUp(listOf(source), emptyList(), timestamp, stateManager)
    }

    fun attachBridge(bridge: RuntimeBridge, stateManager: SdkStateManager) {
        registerBridge(bridge, Date(), stateManager)
    }

    fun registerBridge(bridge: RuntimeBridge, timestamp: Date, stateManager: SdkStateManager) {
        if (!bridges.addIfAbsent(bridge)) return
        catchUp(emptyList(), listOf(bridge), timestamp, stateManager)
    }

    /**
     * Names the current screen view.
     */
    fun setScreenName(name: String, stateManager: SdkStateManager) {
        stateManager.setPageName(name, System.currentTimeMillis())
    }

    /**
     * The current pageview of the given state (the live state when none is given), with its
     * session; null without a screen view, or when the session has expired at the given time.
     */
    fun buildPageview(libraryInfo: SdkLibraryInfo?, sessionState: SdkState?, timestamp: Date?): PageviewResult? {
        val state = sessionState ?: SdkConfigSupplier().getLiveState()
        val screenView = state.lastScreenView ?: return null
        val session = state.buildUserPayload()?.paEnvironment?.session ?: return null
        if (timestamp != null && session.expirationDateInMilliseconds < timestamp.time) return null
        val pageview = screenView.pageview ?: return null
        return PageviewResult(
            session.toSessionInfo(),
            pageview.toPageviewInfo(),
            libraryInfo?.toLibraryInfo(),
            null,
            null,
            null,
            screenView
        )
    }

    /**
     * Rebuilds a stored pageview from the given state while it is that state's current screen
     * view, so changes such as a new screen name are picked up. A pageview that is no longer
     * current is kept as stored within its session; of another session, it is not rebuilt.
     */
    fun refreshPageview(event: PageviewResult, sessionState: SdkState?, timestamp: Date?): PageviewResult? {
        val state = sessionState ?: SdkConfigSupplier().getLiveState()
        if (state.lastScreenView == event.screenView) {
            val current = buildPageview(null, state, timestamp) ?: return null
            return event.copy(session = current.session, pageview = current.pageview, screenView = current.screenView)
        }
        val session = state.buildUserPayload()?.paEnvironment?.session ?: return null
        return event.takeIf { it.session.id == session.sessionId.toString() }
    }

    /**
     * Runs on the source callbacks executor, so it comes after the changes queued before it.
     */
    private fun catchUp(newSources: List<Source>, newBridges: List<RuntimeBridge>, timestamp: Date, stateManager: SdkStateManager) {
        val environment = stateManager.getEnvironment() ?: return
        val session = stateManager.getLiveState().buildUserPayload()?.paEnvironment?.session
        sourceCallbacksExecutor.execute {
            val foregrounded = AppStateMonitor.isForeground()
            for (source in newSources) {
                runBlocking {
                    source.onStartRecording(environment)
                    session?.let { source.onSessionStart(it.sessionId.toString(), timestamp, foregrounded) }
                }
            }
            for (bridge in newBridges) {
                runBlocking {
                    bridge.onStartRecording(environment)
                    session?.let { bridge.onSessionStart(it.sessionId.toString(), timestamp, foregrounded) }
                }
            }
        }
    }
}
