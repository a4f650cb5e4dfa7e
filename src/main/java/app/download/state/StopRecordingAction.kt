/*
 * Tells each source, then each runtime bridge, to stop recording, blocking the calling thread on
 * every call through runBlocking and logging completion per plugin. The private callables take
 * nothing but the plugin, so stopping needs no environment, timestamp or session information.
 */
package app.download.state

import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import kotlinx.coroutines.runBlocking
import app.device.Logger

internal class StopRecordingAction(
    private val sources: Map<String, Source>,
    private val bridges: List<RuntimeBridge>
) : () -> Unit {
    override fun invoke() {
        for ((id, plugin) in sources) {
            runBlocking {
                // If a plugin's stop throws, the exception leaves invoke and the plugins after it
                // are not told to stop.
                SourceStopRecording(plugin)()
            }
            Logger.log("Source $id has completed all work related to stopRecording.")
        }

        for (bridge in bridges) {
            runBlocking {
                BridgeStopRecording(bridge)()
            }
            Logger.log("Bridge of type ${bridge.javaClass.simpleName} has completed all work related to stopRecording.")
        }
    }

    private class SourceStopRecording(
        private val plugin: Source,
    ) {
        suspend operator fun invoke() =
            run {
                plugin.onStopRecording()
            }
    }

    private class BridgeStopRecording(
        private val bridge: RuntimeBridge
    ) {
        suspend operator fun invoke() =
            run {
                bridge.onStopRecording()
            }
    }
}
