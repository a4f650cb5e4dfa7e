/*
 * Wraps a ScreenCustomVariable builder so Kotlin code can set its key and value by plain
 * assignment. create wraps a builder that the caller supplies, and each setter writes straight
 * into it. build then snapshots the result, so all assignments must come before build.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsCommonProtos.ScreenCustomVariable] messages.
 */
public class ScreenCustomVariableDsl private constructor(
    private val builder: UnifiedAnalyticsCommonProtos.ScreenCustomVariable.Builder
) {
    /**
     * Factory for [ScreenCustomVariableDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(builder: UnifiedAnalyticsCommonProtos.ScreenCustomVariable.Builder): ScreenCustomVariableDsl =
            ScreenCustomVariableDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsCommonProtos.ScreenCustomVariable = builder.build()

    /**
     * Key of the custom variable; write-only.
     */
    public var key: kotlin.String
        /**
         * Reading always throws because the wrapper has no backing field, and the value lives only
         * in the builder. JvmSynthetic hides this accessor from Java source.
         */
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'key' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setKey(value)
        }
    /**
     * Value of the custom variable; write-only.
     */
    public var value: com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'value' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            // The given message replaces any earlier value as a whole rather than being merged
            // into it, so the last assignment wins.
            builder.setValue(`value`)
        }
}
