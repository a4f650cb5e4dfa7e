/*
 * Pageview facts that a PA session keeps about itself.
 */
package app.analytics2

object PageviewState {
    /**
     * The pageview recorded last in a session; before any, the session's unattributed pageview.
     */
    data class LastPageviewInfo(val screenViewId: Long) {
        fun deepCopy(): LastPageviewInfo = copy()
    }
}
