/*
 * Fills a ContextInfo through its builder. Single fields such as the context id, name, visibility
 * state, source label and screen dimensions are set directly. Active contexts are appended through
 * a list view, and string properties are merged or wiped through a map view. Both views are
 * rebuilt from the builder on each read, and their extension functions write back to the builder,
 * so those functions only resolve inside this class's scope.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ElementNode
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.AppVisibilityState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ContextInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ContextLabel
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenDimensions
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class ContextInfoDsl private constructor(
  private val builder: ContextInfo.Builder
) {
  public fun setAppVisibilityState(value: AppVisibilityState) {
    builder.setAppVisibilityState(value)
  }

  public fun setContextId(value: kotlin.String) {
    builder.setContextId(value)
  }

  public fun setContextSource(value: ContextLabel) {
    builder.setContextSource(value)
  }

  public fun setScreenDimensions(value: ScreenDimensions) {
    builder.setScreenDimensions(value)
  }

  public fun setContextName(value: kotlin.String) {
    builder.setContextName(value)
  }

  /**
   * Read-only view of the builder's active contexts, used as receiver of [addAll].
   */
  public val activeContexts: DslList<ElementNode, DslProxy>
    @kotlin.jvm.JvmSynthetic
    get() = DslList(builder.getActiveContextsList())
  /**
   * Read-only view of the builder's properties, used as receiver of [putAll] and [clear].
   */
  public val properties: DslMap<kotlin.String, kotlin.String, DslProxy>
    @kotlin.jvm.JvmSynthetic
    get() = DslMap(builder.getPropertiesMap())
  public fun build(): ContextInfo = builder.build()

  @kotlin.jvm.JvmName("addAllActiveContexts")
  @kotlin.jvm.JvmSynthetic
  public fun DslList<ElementNode, DslProxy>.addAll(
    values: kotlin.collections.Iterable<ElementNode>
  ) {
    builder.addAllActiveContexts(values)
  }

  /**
   * Adds every entry of map, and a key already present takes the new value: putting "a" to "2"
   * over an existing "a" to "1" leaves "a" mapped to "2".
   */
  @kotlin.jvm.JvmName("putAllProperties")
  @kotlin.jvm.JvmSynthetic
  public fun DslMap<kotlin.String, kotlin.String, DslProxy>.putAll(map: kotlin.collections.Map<kotlin.String,
      kotlin.String>) {
    builder.putAllProperties(map)
  }

  /**
   * Drops every property, so a later putAll starts from an empty map.
   */
  @kotlin.jvm.JvmName("clearProperties")
  @kotlin.jvm.JvmSynthetic
  public fun DslMap<kotlin.String, kotlin.String, DslProxy>.clear() {
    builder.clearProperties()
  }

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: ContextInfo.Builder): ContextInfoDsl = ContextInfoDsl(builder)
  }
}
