/*
 * Fills an EnvironmentInfo through its builder with an Int of flags and a Long uptime in
 * milliseconds; each setter overwrites the previous value, and build reads both from the shared
 * builder.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EnvironmentInfo

class EnvironmentInfoDsl private constructor(
  private val builder: EnvironmentInfo.Builder
) {
  public fun setFlags(value: kotlin.Int) {
    builder.setFlags(value)
  }

  public fun setUptimeMillis(value: kotlin.Long) {
    builder.setUptimeMillis(value)
  }

  public fun build(): EnvironmentInfo = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: EnvironmentInfo.Builder): EnvironmentInfoDsl =
        EnvironmentInfoDsl(builder)
  }
}
