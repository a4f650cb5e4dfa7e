/*
 * The public calls of the SDK that a host app makes once recording was asked for. Every call takes
 * the time it happened at, which defaults to now.
 */
package api

import io.heap.core.Options
import pageview.PageviewProperties
import pageview.PageviewResult
import pageview.PageviewSource
import io.heap.core.api.plugin.contract.RuntimeBridge
import java.util.Date

interface HeapApi {
    fun startRecording(envId: String, options: Options = Options(), timestamp: Date = Date())

    fun stopRecording(deleteUser: Boolean = false, timestamp: Date = Date())

    fun identify(identity: String, timestamp: Date = Date())

    fun getIdentity(): String?

    fun getUserId(): String?

    fun getEnvironmentId(): String?

    /**
     * Null when there is no session or it has expired at the given time.
     */
    fun getSessionId(timestamp: Date = Date()): String?

    fun getSessionIdAt(timestamp: Date): String?

    fun trackEvent(
        event: String,
        properties: Map<String, Any?> = emptyMap(),
        timestamp: Date = Date(),
        pageviewPropertiesResolver: PageviewSource? = null,
        currentPageviewInfo: PageviewResult? = null
    )

    fun trackPageview(
        properties: PageviewProperties,
        timestamp: Date = Date(),
        source: PageviewSource? = null,
        bridge: RuntimeBridge? = null,
        fragment: Any? = null
    ): PageviewResult?

    fun addSessionProperties(properties: Map<String, Any?>, timestamp: Date = Date())

    fun setUserProperties(properties: Map<String, Any?>, timestamp: Date = Date())

    fun setPageName(name: String, timestamp: Date = Date())

    fun setScreenName(name: String)

    fun updateLastActivity(timestamp: Date = Date())

    fun onSessionEnded(timestamp: Date = Date())
}
