/*
 * Signals recording start to each source, keyed by id, and then to each runtime bridge, building a
 * private suspend callable per plugin from the shared constructor values. The callable sends
 * onStartRecording with the environment. Only when the state change carries no session change does
 * it follow with the application and activity foreground events, stamped with the change's
 * timestamp. The completion log is written only after runBlocking returns.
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

/**
 * Runs the start recording work of every source and bridge, blocking until each one has finished.
 */
internal class StartRecordingFanOut(
    private val sources: Map<String, Source>,
    private val bridges: List<RuntimeBridge>,
    private val environment: Environment,
    private val stateChange: SdkState.Change,
    private val isForeground: Boolean,
    private val activityInfo: ActivityInfo?
): () -> Unit
{
    override fun invoke() {
        for ((id, plugin) in sources) {
            runBlocking {
                // A fresh callable is built on each iteration and holds nothing beyond its
                // constructor arguments, so no state carries over between plugins.
                SourceStartRecording(id, plugin, environment, stateChange, isForeground, activityInfo)()
            }
            Logger.log("Source $id has completed all work related to startRecording")
        }

        for (bridge in bridges) {
            runBlocking {
                BridgeStartRecording(bridge, environment, stateChange, isForeground, activityInfo)()
            }
            Logger.log("Bridge of type ${bridge.javaClass.simpleName} has completed all work related to startRecording.")
        }
    }

    // Order inside matters: onStartRecording comes first, then the application event, then the
    // activity event, each awaited before the next.
    private class SourceStartRecording(
        private val id: String,
        private val plugin: Source,
        private val environment: Environment,
        private val stateChange: SdkState.Change,
        private val isForeground: Boolean,
        private val activityInfo: ActivityInfo?
    )
    {
        suspend operator fun invoke() =
            run {
                plugin.onStartRecording(
                    environment
                )

                // Only need to initialize the application and activity if we are not in the
                // process of changing session.
                if (!stateChange.hasSessionChange()) {
                    // Both foreground events use a Date built from stateChange.timestamp, so they
                    // carry the instant of the state change, not the moment they are delivered.
                    if (isForeground) {
                        plugin.onApplicationForegrounded(
                            Date(stateChange.timestamp)
                        )
                    }

                    // With a null activityInfo, only onStartRecording and possibly the application
                    // event are sent.
                    if (activityInfo != null) {
                        plugin.onActivityForegrounded(
                            activityInfo,
                            Date(stateChange.timestamp)
                        )
                    }
                }
            }
    }

    // Mirrors SourceStartRecording for a RuntimeBridge. It has no id, so the caller logs the
    // bridge by its class's simple name.
    private class BridgeStartRecording(
        private val bridge: RuntimeBridge,
        private val environment: Environment,
        private val stateChange: SdkState.Change,
        private val isForeground: Boolean,
        private val activityInfo: ActivityInfo?
    )
    {
        suspend operator fun invoke() =
            run {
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
    }
}
