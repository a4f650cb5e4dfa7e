/*
 * Fills an interaction event that the tracker created on a pageview and commits it. The kind says
 * which interaction happened; the nodes are the element path, outermost first, each named by its
 * class and identified by its view id, which is looked up by resource name when it is a number.
 * The target element (the last node) carries the interaction's text and link, and the event the
 * callback that handled it and the source library's properties. commit sets the payload on the
 * tracker's event and starts it; kinds without an interaction payload are not committed.
 */
package events

import app.analytics.PageviewState
import app.analytics.UnifiedEventTracker
import app.device.Logger
import converters.toProto
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ElementNode
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.InteractionEvent
import resources.ResourceLookupService

class PageviewBuilder internal constructor(
    private val tracker: UnifiedEventTracker,
    private val resourceLookupServiceProvider: ResourceLookupService.Provider
) {
    private var kind: PageviewState? = null
    private var targetText: String? = null
    private var nodes: List<String> = emptyList()
    private var callbackName: String? = null
    private var viewIds: List<Any?> = emptyList()
    private var sourceProperties: Map<String, String> = emptyMap()
    private var targetUrl: String? = null

    fun setState(kind: PageviewState?) {
        this.kind = kind
    }

    fun setSpec(text: String?) {
        targetText = text
    }

    fun setNodes(nodes: List<String>) {
        this.nodes = nodes
    }

    fun setMetadata(callbackName: String?) {
        this.callbackName = callbackName
    }

    fun setLogTagPaths(viewIds: List<Any?>?) {
        this.viewIds = viewIds.orEmpty()
    }

    fun setSourceProperties(properties: Map<String, String>) {
        sourceProperties = properties
    }

    fun setRequestUrl(url: String?) {
        targetUrl = url
    }

    fun commit() {
        val setPayload: (Event.Builder, InteractionEvent) -> Unit = when (kind) {
            PageviewState.TOUCH -> { event, payload -> event.setTouch(payload) }
            PageviewState.CLICK -> { event, payload -> event.setClick(payload) }
            PageviewState.VALUE_CHANGE -> { event, payload -> event.setValueChange(payload) }
            PageviewState.SUBMIT -> { event, payload -> event.setSubmit(payload) }
            PageviewState.SCROLL_VIEW_PAGE -> { event, payload -> event.setScrollViewPage(payload) }
            else -> {
                Logger.info("An interaction of kind $kind has no interaction payload and will not be recorded.")
                return
            }
        }
        val payload = InteractionEvent.newBuilder()
            .addAllNodes(buildNodes())
            .putAllSourceProperties(sourceProperties.toProto())
            .apply { this@PageviewBuilder.callbackName?.let { setCallbackName(it) } }
            .build()
        tracker.setKind { setPayload(it, payload) }
        tracker.start()
    }

    private fun buildNodes(): List<ElementNode> {
        val resourceLookupService by lazy { resourceLookupServiceProvider.create() }
        return nodes.mapIndexed { index, className ->
            ElementNode.newBuilder().apply {
                setClassName(className)
                when (val viewId = viewIds.getOrNull(index)) {
                    null -> {}
                    is Int -> resourceLookupService.getResourceName(viewId)?.let { setId(it) }
                    else -> setId(viewId.toString())
                }
                if (index == nodes.lastIndex) {
                    targetText?.let { setText(it) }
                    targetUrl?.let { setReference(it) }
                }
            }.build()
        }
    }
}
