/*
 * Wraps a ScreenviewStartEvent builder so its one field, timestamp, can be set by assignment
 * before build produces the message.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsEventsProtos.ScreenviewStartEvent] messages.
 */
public class ScreenviewStartEventDsl private constructor(
    private val builder: UnifiedAnalyticsEventsProtos.ScreenviewStartEvent.Builder
) {
    /**
     * Factory for [ScreenviewStartEventDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(
            builder: UnifiedAnalyticsEventsProtos.ScreenviewStartEvent.Builder
        ): ScreenviewStartEventDsl = ScreenviewStartEventDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsEventsProtos.ScreenviewStartEvent = builder.build()

    /**
     * Time of the screenview start; write-only.
     */
    public var timestamp: kotlin.Long
        /**
         * Reading always throws because the value exists only inside the builder.
         */
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'timestamp' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            // A raw Long is stored with no unit conversion or range check.
            builder.setTimestamp(value)
        }
}
