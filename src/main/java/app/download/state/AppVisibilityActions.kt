/*
 * Tell every source, then every runtime bridge, that the app came to the foreground or went to the
 * background, or that an activity came to the foreground, with the time the change was seen. As in
 * the other actions, each plugin's suspend call runs under its own runBlocking, so plugins are
 * handled one at a time on the calling thread.
 */
package app.download.state

import api.ActivityInfo
import app.device.Logger
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import kotlinx.coroutines.runBlocking
import java.util.Date

internal class AppForegroundAction(
    private val sources: List<Source>,
    private val bridges: List<RuntimeBridge>,
    private val timestamp: Date
) : () -> Unit {
    override fun invoke() {
        for (source in sources) {
            runBlocking { source.onApplicationForegrounded(timestamp) }
            Logger.log("Source ${source.name} has completed all work related to the app foreground.")
        }
        for (bridge in bridges) {
            runBlocking { bridge.onApplicationForegrounded(timestamp) }
        }
    }
}

internal class AppBackgroundAction(
    private val sources: List<Source>,
    private val bridges: List<RuntimeBridge>,
    private val timestamp: Date
) : () -> Unit {
    override fun invoke() {
        for (source in sources) {
            runBlocking { source.onApplicationBackgrounded(timestamp) }
            Logger.log("Source ${source.name} has completed all work related to the app background.")
        }
        for (bridge in bridges) {
            runBlocking { bridge.onApplicationBackgrounded(timestamp) }
        }
    }
}

internal class ActivityForegroundAction(
    private val sources: List<Source>,
    private val bridges: List<RuntimeBridge>,
    private val activityInfo: ActivityInfo,
    private val timestamp: Date
) : () -> Unit {
    override fun invoke() {
        for (source in sources) {
            runBlocking { source.onActivityForegrounded(activityInfo, timestamp) }
            Logger.log("Source ${source.name} has completed all work related to the activity foreground.")
        }
        for (bridge in bridges) {
            runBlocking { bridge.onActivityForegrounded(activityInfo, timestamp) }
        }
    }
}
