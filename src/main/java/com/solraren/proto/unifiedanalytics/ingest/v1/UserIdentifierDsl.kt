/*
 * Wraps a UserIdentifier builder so a numeric id and a string id can be assigned as properties,
 * and read back only from the built message. create takes the caller's builder, the setters write
 * into it directly, and build snapshots it.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsCommonProtos.UserIdentifier] messages.
 */
public class UserIdentifierDsl private constructor(
    private val builder: UnifiedAnalyticsCommonProtos.UserIdentifier.Builder
) {
    /**
     * Factory for [UserIdentifierDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(
            builder: UnifiedAnalyticsCommonProtos.UserIdentifier.Builder
        ): UserIdentifierDsl = UserIdentifierDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsCommonProtos.UserIdentifier = builder.build()

    /**
     * Numeric id of the user; write-only.
     */
    public var numericId: kotlin.Long
        /**
         * Throws on every read, since the current id exists only inside the builder.
         */
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'numericId' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            // Any Long is accepted, including zero and negative values, with no range check.
            builder.setNumericId(value)
        }
    /**
     * String id of the user; write-only.
     */
    public var stringId: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'stringId' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setStringId(value)
        }
}
