/*
 * Tells every source, then every runtime bridge, that a session has started. Each one gets the
 * session id as a string, the change's timestamp and whether the app is in the foreground. Each
 * notification is wrapped in a small suspend callable run under runBlocking, so plugins are
 * handled one at a time on the calling thread.
 */
package app.download.state

import app.analytics2.SdkState
import app.analytics2.SdkUser
import lifecycle.AppStateMonitor
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import kotlinx.coroutines.runBlocking
import app.device.Logger
import java.util.Date

internal class SessionStartAction(
    private val sources: Map<String, Source>,
    private val bridges: List<RuntimeBridge>,
    private val paSession: SdkUser.PAEnvironment.Session,
    private val stateChange: SdkState.Change,
): () -> Unit
{
    override fun invoke() {
        for ((id, plugin) in sources) {
            runBlocking {
                SourceSessionStart(id, plugin, paSession, stateChange)()
            }
        }

        for (bridge in bridges) {
            runBlocking {
                BridgeSessionStart(bridge, paSession, stateChange)()
            }
        }
    }

    private class SourceSessionStart(
        private val id: String,
        private val plugin: Source,
        private val paSession: SdkUser.PAEnvironment.Session,
        private val stateChange: SdkState.Change,
    )
    {
        suspend operator fun invoke() =
            run {
                // The foreground flag is read at call time for each plugin, so a source and a
                // later bridge can see different values if the app state changes mid-loop.
                plugin.onSessionStart(
                    paSession.sessionId.toString(),
                    Date(stateChange.timestamp),
                    AppStateMonitor.isForeground()
                )
                Logger.log("Source $id has completed all work related to session initialization.")
            }
    }

    private class BridgeSessionStart(
        private val bridge: RuntimeBridge,
        private val paSession: SdkUser.PAEnvironment.Session,
        private val stateChange: SdkState.Change,
    )
    {
        suspend operator fun invoke() =
            run {
                // Unlike the source path, bridges produce no completion log.
                bridge.onSessionStart(
                    paSession.sessionId.toString(),
                    Date(stateChange.timestamp),
                    AppStateMonitor.isForeground()
                )
            }
    }
}
