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

internal open class AppVisibilityAction(
    private val sources: List<Source>,
    private val bridges: List<RuntimeBridge>,
    private val change: String,
    private val tellSource: suspend Source.() -> Unit,
    private val tellBridge: suspend RuntimeBridge.() -> Unit
) : () -> Unit {
    override fun invoke() {
        for (source in sources) {
            runBlocking { source.tellSource() }
            Logger.log("Source ${source.name} has completed all work related to the $change.")
        }
        for (bridge in bridges) {
            runBlocking { bridge.tellBridge() }
        }
    }
}

internal class AppForegroundAction(sources: List<Source>, bridges: List<RuntimeBridge>, timestamp: Date) :
    AppVisibilityAction(sources, bridges, "app foreground", { onApplicationForegrounded(timestamp) }, { onApplicationForegrounded(timestamp) })

internal class AppBackgroundAction(sources: List<Source>, bridges: List<RuntimeBridge>, timestamp: Date) :
    AppVisibilityAction(sources, bridges, "app background", { onApplicationBackgrounded(timestamp) }, { onApplicationBackgrounded(timestamp) })

internal class ActivityForegroundAction(sources: List<Source>, bridges: List<RuntimeBridge>, activityInfo: ActivityInfo, timestamp: Date) :
    AppVisibilityAction(sources, bridges, "activity foreground", { onActivityForegrounded(activityInfo, timestamp) }, { onActivityForegrounded(activityInfo, timestamp) })
