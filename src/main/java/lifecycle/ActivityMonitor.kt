/*
 * Knows which activity the host app shows and tells its listeners each time an activity comes to
 * the foreground. Fed from the application's activity callbacks by ActivityTracking.Tracker.
 */
package lifecycle

import api.ActivityInfo
import java.util.concurrent.CopyOnWriteArraySet

object ActivityMonitor {
    interface ActivityListener {
        fun onActivity(activity: ActivityInfo)
    }

    private val listeners = CopyOnWriteArraySet<ActivityListener>()

    @Volatile
    private var currentActivity: ActivityInfo? = null

    /**
     * The activity last resumed, or null when none is shown.
     */
    fun getCurrentActivity(): ActivityInfo? = currentActivity

    fun addListener(listener: ActivityListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ActivityListener) {
        listeners.remove(listener)
    }

    internal fun setCurrentActivity(activity: ActivityInfo?) {
        currentActivity = activity
    }

    internal fun notifyListeners(activity: ActivityInfo) {
        listeners.forEach { it.onActivity(activity) }
    }
}
