/*
 * Builds a URL message from its separate parts: protocol, host, path and query are each assigned
 * as strings and forwarded to a builder passed to create. Nothing here joins or checks the parts;
 * each setter copies its string into the builder as given. build returns the message once the
 * parts are set, and reading any property throws.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsCommonProtos.URL] messages.
 */
public class UrlDsl private constructor(
    private val builder: UnifiedAnalyticsCommonProtos.URL.Builder
) {
    /**
     * Factory for [UrlDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(builder: UnifiedAnalyticsCommonProtos.URL.Builder): UrlDsl =
            UrlDsl(builder)
    }

    /**
     * If called before any setter, the message's string fields hold whatever the supplied builder
     * already contained.
     */
    @PublishedApi
    internal fun build(): UnifiedAnalyticsCommonProtos.URL = builder.build()

    /**
     * Protocol of the URL; write-only.
     */
    public var protocol: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'protocol' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            // The string is stored verbatim, with no normalization of case or separators.
            builder.setProtocol(value)
        }
    /**
     * Host of the URL; write-only.
     */
    public var host: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'host' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setHost(value)
        }
    /**
     * Path of the URL; write-only.
     */
    public var path: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'path' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setPath(value)
        }
    /**
     * Query of the URL; write-only.
     */
    public var query: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'query' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setQuery(value)
        }
}
