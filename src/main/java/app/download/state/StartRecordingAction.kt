/*
 * Notifies every registered source, then every runtime bridge, that recording has started, passing
 * the environment. Unless the state change also changes the session, it then replays the
 * application and activity foreground events with the change's timestamp. Each plugin's suspend
 * calls run inside their own runBlocking, so the calling thread waits for one plugin to finish
 * before the next starts. The log line is written only after that plugin's work has completed.
 */
package app.download.state

import app.analytics2.Environment
import app.analytics2.SdkState
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import kotlinx.coroutines.runBlocking
import app.device.Logger
import api.ActivityInfo
import java.util.Date

internal class StartRecordingAction(
    private val sources: Map<String, Source>,
    private val bridges: List<RuntimeBridge>,
    private val environment: Environment,
    private val stateChange: SdkState.Change,
    private val isForeground: Boolean,
    private val activityInfo: ActivityInfo?
): () -> Unit
{
    override fun invoke() {
        // Sources are visited in the map's iteration order. An exception thrown inside runBlocking
        // propagates out of invoke, so the remaining sources and all bridges are not notified.
        for ((id, plugin) in sources) {
            runBlocking {
                plugin.onStartRecording(
                    environment
                )

                // Only need to initialize the application and activity if we are not in the
                // process of changing session.
                if (!stateChange.hasSessionChange()) {
                    // isForeground is fixed at construction rather than read from live app state,
                    // so every plugin gets the same answer.
                    if (isForeground) {
                        plugin.onApplicationForegrounded(
                            Date(stateChange.timestamp)
                        )
                    }

                    // A null activityInfo means no activity event is sent, though the application
                    // event can still go out on its own.
                    if (activityInfo != null) {
                        plugin.onActivityForegrounded(
                            activityInfo,
                            Date(stateChange.timestamp)
                        )
                    }
                }
            }
            Logger.log("Source $id has completed all work related to startRecording")
        }

        for (bridge in bridges) {
            runBlocking {
                bridge.onStartRecording(
                    environment
                )

                // Only need to initialize the application and activity if we are not in the
                // process of changing session.
                if (!stateChange.hasSessionChange()) {
                    if (isForeground) {
                        bridge.onApplicationForegrounded(
                            Date(stateChange.timestamp)
                        )
                    }

                    if (activityInfo != null) {
                        bridge.onActivityForegrounded(
                            activityInfo,
                            Date(stateChange.timestamp)
                        )
                    }
                }
            }
            Logger.log("Bridge of type ${bridge.javaClass.simpleName} has completed all work related to startRecording.")
        }
    }
}
