/*
 * Reads the client window that pageviews are shown in from a context's display metrics: its size
 * in pixels and its density.
 */
package app.pageview

import android.content.Context
import app.analytics2.SessionSettings

internal object PageviewState {
    operator fun invoke(context: Context): SessionSettings {
        val metrics = context.resources.displayMetrics
        return SessionSettings(
            widthPixels = metrics.widthPixels,
            heightPixels = metrics.heightPixels,
            density = metrics.density,
        )
    }
}
