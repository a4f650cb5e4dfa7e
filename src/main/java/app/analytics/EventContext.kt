/*
 * An active context attached to an event: the element node it refers to, added to the active
 * contexts of the event's context info when the tracker builds the header.
 */
package app.analytics

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ElementNode

typealias EventContext = ElementNode
