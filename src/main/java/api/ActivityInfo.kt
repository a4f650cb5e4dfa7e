/*
 * The activity that the host app shows, as the SDK hands it to sources and bridges. Only a weak
 * reference is kept, so a finished activity can be collected while its info is still queued.
 */
package api

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityInfo(activity: Activity) {
    private val reference = WeakReference(activity)

    /**
     * Null once the activity was collected.
     */
    val activity: Activity?
        get() = reference.get()
}
