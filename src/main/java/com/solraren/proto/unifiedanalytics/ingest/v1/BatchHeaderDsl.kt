/*
 * Fills a BatchHeader through its builder. The nested parts (application, library, device,
 * environment, session, user and screenview info, plus the send time) come in as finished
 * messages, and the batch id comes in as a string. Event types are appended through the eventTypes
 * list. The builder holds all state and this class only forwards to it, so build can be called
 * after any subset of setters.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ApplicationInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EnvironmentInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.UserInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.google.protobuf.Timestamp
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class BatchHeaderDsl private constructor(
  private val builder: BatchHeader.Builder
) {
  /**
   * Replaces any application info already set; the value must be a built message, such as one
   * returned by ApplicationInfoDsl.build.
   */
  public fun setApplicationInfo(value: ApplicationInfo) {
    builder.setApplicationInfo(value)
  }

  public fun setLibraryInfo(value: LibraryInfo) {
    builder.setLibraryInfo(value)
  }

  public fun setBatchId(value: kotlin.String) {
    builder.setBatchId(value)
  }

  public fun setScreenviewInfo(value: ScreenviewInfo) {
    builder.setScreenviewInfo(value)
  }

  public fun setSentAt(value: Timestamp) {
    builder.setSentAt(value)
  }

  public fun setDeviceInfo(value: DeviceInfo) {
    builder.setDeviceInfo(value)
  }

  public fun setEnvironmentInfo(value: EnvironmentInfo) {
    builder.setEnvironmentInfo(value)
  }

  public fun setSessionInfo(value: SessionInfo) {
    builder.setSessionInfo(value)
  }

  public fun setUserInfo(value: UserInfo) {
    builder.setUserInfo(value)
  }

  /**
   * Read-only view of the builder's event types, used as receiver of [addAll].
   */
  public val eventTypes: DslList<kotlin.String, DslProxy>
    /**
     * Each read wraps the builder's current list in a new DslList, so it shows entries added by
     * earlier addAll calls and holds no state of its own.
     */
    @kotlin.jvm.JvmSynthetic
    get() = DslList(builder.getEventTypesList())
  public fun build(): BatchHeader = builder.build()

  /**
   * Appends every value in iteration order and keeps earlier entries; the JVM name gives this
   * extension its own method name on the JVM.
   */
  @kotlin.jvm.JvmName("addAllEventTypes")
  @kotlin.jvm.JvmSynthetic
  public fun DslList<kotlin.String, DslProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>)
      {
    builder.addAllEventTypes(values)
  }

  public companion object {
    /**
     * The only way to get an instance, since the constructor is private; PublishedApi lets public
     * inline code call this internal function.
     */
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: BatchHeader.Builder): BatchHeaderDsl = BatchHeaderDsl(builder)
  }
}
