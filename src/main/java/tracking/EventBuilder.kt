/*
 * Keeps the pageviews that trackPageview produced, so an event reported on a pageview can be sent
 * with that pageview's screen view, and the pageview can be found again by its screen view.
 */
package tracking

import app.analytics.UnifiedEventTracker
import app.analytics2.ScreenView
import pageview.PageviewResult
import java.util.concurrent.CopyOnWriteArrayList

class EventBuilder {
    private val pageviews = CopyOnWriteArrayList<PageviewResult>()

    fun add(pageview: PageviewResult) {
        pageviews.add(pageview)
    }

    internal fun all(): List<PageviewResult> = pageviews
}

/**
 * The latest pageview tracked with the given screen view; null for a null or unknown one.
 */
fun EventBuilder.findPageview(spec: ScreenView?): PageviewResult? {
    if (spec == null) return null
    return all().lastOrNull { it.screenView == spec }
}

/**
 * An event on a known pageview is sent with that pageview's screen view preferred; without one,
 * the screen view is resolved from the current state.
 */
internal fun PageviewResult?.toPageviewMetadata(): UnifiedEventTracker.ScreenViewBehavior =
    if (this == null) {
        UnifiedEventTracker.ScreenViewBehavior.Auto
    } else {
        UnifiedEventTracker.ScreenViewBehavior.ResolveWithPreferredScreenView(screenView)
    }
