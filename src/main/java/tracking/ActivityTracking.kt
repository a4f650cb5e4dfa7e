/*
 * Follows the host app's activities through the application's lifecycle callbacks and feeds
 * ActivityMonitor and AppStateMonitor: a resumed activity becomes the current one, and the app is
 * in the foreground while at least one activity is started. The monitors record each change at
 * once; their listeners are told on the given scope, so they never run on the main thread.
 */
package tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import api.ActivityInfo
import app.device.SafeProcessLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lifecycle.ActivityMonitor
import lifecycle.AppStateMonitor

object ActivityTracking {

    class Tracker(
        context: Context,
        private val scope: CoroutineScope
    ) : Application.ActivityLifecycleCallbacks {

        private var startedActivities = 0

        /**
         * The process may already show an activity when the SDK starts; its visibility is taken
         * from the process lifecycle, since its start callback was missed.
         */
        init {
            if (SafeProcessLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                updateAppState(true)
            }
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
        }

        private fun updateAppState(isForeground: Boolean) {
            val state = AppStateMonitor.update(isForeground) ?: return
            scope.launch { AppStateMonitor.notifyListeners(state) }
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            updateAppState(true)
        }

        override fun onActivityResumed(activity: Activity) {
            val info = ActivityInfo(activity)
            ActivityMonitor.setCurrentActivity(info)
            scope.launch { ActivityMonitor.notifyListeners(info) }
        }

        override fun onActivityPaused(activity: Activity) {
            if (ActivityMonitor.getCurrentActivity()?.activity === activity) {
                ActivityMonitor.setCurrentActivity(null)
            }
        }

        /**
         * A stop whose start was missed does not count below zero.
         */
        override fun onActivityStopped(activity: Activity) {
            startedActivities = maxOf(startedActivities - 1, 0)
            if (startedActivities == 0) updateAppState(false)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
