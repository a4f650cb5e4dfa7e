/*
 * Fills a SessionInfo builder, supplied through create, by assignment to its event identifier,
 * index and timestamp, then returns the message from build. Each setter writes straight to the
 * builder, so assignments must come before build and the last write to a field wins. Reading any
 * property throws.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsContextProtos.SessionInfo] messages.
 */
public class SessionInfoDsl private constructor(
    private val builder: UnifiedAnalyticsContextProtos.SessionInfo.Builder
) {
    /**
     * Factory for [SessionInfoDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(
            builder: UnifiedAnalyticsContextProtos.SessionInfo.Builder
        ): SessionInfoDsl = SessionInfoDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsContextProtos.SessionInfo = builder.build()

    /**
     * Event identifier of the session; write-only.
     */
    public var eventIdentifier: UnifiedAnalyticsCommonProtos.EventIdentifier
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'eventIdentifier' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            // Stores the whole identifier message, replacing any previous one rather than merging
            // into it.
            builder.setId(`value`)
        }
    /**
     * Index of the session; write-only.
     */
    public var index: kotlin.Int
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'index' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            // No validation happens here, so zero and negative ints are written as given.
            builder.setIndex(value)
        }
    /**
     * Time of the session; write-only.
     */
    public var timestamp: com.google.protobuf.Timestamp
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'timestamp' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            // ScreenviewStartEventDsl takes its timestamp as a Long, but this one takes a protobuf
            // Timestamp message.
            builder.setSessionStartTime(`value`)
        }
}
