/*
 * Collects the fields of a ScreenviewInfo message through a builder supplied to create, and build
 * returns the finished message. Scalar and message fields are write-only properties whose setters
 * forward directly to the builder, so the last assignment to each one wins. The repeated field and
 * the map field are exposed as proxy objects. Items reach them only through the addAll and putAll
 * member extensions, which write to this instance's builder, so those extensions can be called
 * only inside a ScreenviewInfoDsl scope. Everything must be assigned before build is called.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsContextProtos.ScreenviewInfo] messages.
 */
public class ScreenviewInfoDsl private constructor(
    private val builder: UnifiedAnalyticsContextProtos.ScreenviewInfo.Builder
) {
    /**
     * Factory for [ScreenviewInfoDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(
            builder: UnifiedAnalyticsContextProtos.ScreenviewInfo.Builder
        ): ScreenviewInfoDsl = ScreenviewInfoDsl(builder)
    }

    /**
     * Delegates to the protobuf builder, so the returned immutable message reflects every
     * assignment made so far; later assignments do not change it.
     */
    @PublishedApi
    internal fun build(): UnifiedAnalyticsContextProtos.ScreenviewInfo = builder.build()

    /**
     * Custom variables of the screenview.
     */
    public val customVariables: ProtoCollectionsDsl.CustomVariablesProxy
        /**
         * A new proxy is made around the builder's list on every read, so the proxy itself carries
         * no state between reads.
         */
        @JvmSynthetic get() = ProtoCollectionsDsl.CustomVariablesProxy(builder.getCustomVariablesList())
    /**
     * Adds all given custom variables.
     * @param values The values to add.
     */
    @JvmName("addAllCustomVariables")
    public fun ProtoCollectionsDsl.CustomVariablesProxy.addAll(
        values: kotlin.collections.Iterable<com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ScreenCustomVariable>
    ) {
        // Appends after any variables already present. Duplicate entries and repeated keys are all
        // kept, because a repeated field does no deduplication.
        builder.addAllCustomVariables(values)
    }

    /**
     * Source properties of the screenview.
     */
    public val sourceProperties: ProtoCollectionsDsl.SourcePropertiesProxy
        @JvmSynthetic get() = ProtoCollectionsDsl.SourcePropertiesProxy(builder.getSourcePropertiesMap())
    /**
     * Puts all entries of the given map into the source properties.
     */
    @JvmName("putAllSourceProperties")
    public fun ProtoCollectionsDsl.SourcePropertiesProxy.putAll(
        `map`: kotlin.collections.Map<kotlin.String, kotlin.String>
    ) {
        // Any key already present is overwritten with the new value, following Map put semantics.
        // An empty map changes nothing.
        builder.putAllSourceProperties(`map`)
    }

    /**
     * Id of the screenview; write-only.
     */
    public var screenviewId: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'screenviewId' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setScreenviewId(value)
        }
    /**
     * Event identifier of the screenview; write-only.
     */
    public var eventIdentifier: UnifiedAnalyticsCommonProtos.EventIdentifier
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'eventIdentifier' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            // The message is stored as given, replacing any earlier identifier instead of merging
            // its fields.
            builder.setId(value)
        }
    /**
     * Component or class name of the screen, kept in the componentOrClassName field; write-only.
     */
    public var componentOrClassName: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'componentOrClassName' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setComponentOrClassName(value)
        }
    /**
     * Index of the screenview; write-only.
     */
    public var index: kotlin.Int
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'index' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            // The Int is stored unchanged with no range check, so zero and negative indexes pass
            // through.
            builder.setIndex(value)
        }
    /**
     * Time of the screenview; write-only.
     */
    public var screenStartTime: com.google.protobuf.Timestamp
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'screenStartTime' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            builder.setScreenStartTime(`value`)
        }
    /**
     * Name of the screen, kept in the title field; write-only.
     */
    public var screenName: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'screenName' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setTitle(value)
        }
    /**
     * URL of the screen; write-only.
     */
    public var url: UnifiedAnalyticsCommonProtos.URL
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'url' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            builder.setUrl(`value`)
        }
}
