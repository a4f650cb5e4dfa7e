/*
 * What a caller of trackPageview describes: the page's title and URL, the referrer, the properties
 * of the library that tracks it and the properties of the view itself. Property values are
 * sanitized when the pageview is tracked.
 */
package pageview

import java.net.URI

data class PageviewProperties(
    val title: String? = null,
    val url: String? = null,
    val referrer: URI? = null,
    val properties: Map<String, Any?> = emptyMap(),
    val viewRelatedProperties: Map<String, Any?> = emptyMap(),
)
