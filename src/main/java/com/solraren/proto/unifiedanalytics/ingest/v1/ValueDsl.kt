/*
 * Wraps a Value builder so its string content can be assigned as a property. create takes the
 * caller's builder, the setter writes to it, and build returns the message.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsCommonProtos.Value] messages.
 */
public class ValueDsl private constructor(
    private val builder: UnifiedAnalyticsCommonProtos.Value.Builder
) {
    /**
     * Factory for [ValueDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(builder: UnifiedAnalyticsCommonProtos.Value.Builder): ValueDsl =
            ValueDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsCommonProtos.Value = builder.build()

    /**
     * String content of the value; write-only.
     */
    public var stringValue: kotlin.String
        /**
         * Reading throws because no copy of the string is kept outside the builder.
         */
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'stringValue' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setString(value)
        }
}
