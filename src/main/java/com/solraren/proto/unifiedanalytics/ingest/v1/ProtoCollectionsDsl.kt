/*
 * Read-only views that ScreenviewInfoDsl hands out for its repeated and map fields. Each view wraps
 * the builder's current collection and keeps no state of its own; entries are added only through
 * the addAll and putAll member extensions of ScreenviewInfoDsl, which write to the builder.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

public object ProtoCollectionsDsl {
    /**
     * View of the custom variables of a ScreenviewInfo builder.
     */
    public class CustomVariablesProxy(
        delegate: kotlin.collections.List<UnifiedAnalyticsCommonProtos.ScreenCustomVariable>
    ) : kotlin.collections.List<UnifiedAnalyticsCommonProtos.ScreenCustomVariable> by delegate

    /**
     * View of the source properties of a ScreenviewInfo builder.
     */
    public class SourcePropertiesProxy(
        delegate: kotlin.collections.Map<kotlin.String, kotlin.String>
    ) : kotlin.collections.Map<kotlin.String, kotlin.String> by delegate
}
