/*
 * Wraps an ApplicationInfo builder so application metadata can be filled by calling setters in any
 * order and then read out with build; every setter writes straight into the builder, so calling
 * one twice keeps only the last value.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ApplicationInfo

class ApplicationInfoDsl private constructor(
  private val builder: ApplicationInfo.Builder
) {
  public fun setVersionCode(value: Int) {
    builder.setVersionCode(value)
  }

  public fun setPlatform(value: kotlin.String) {
    builder.setPlatform(value)
  }

  public fun setAppName(value: kotlin.String) {
    builder.setAppName(value)
  }

  public fun setAppVersion(value: kotlin.String) {
    builder.setAppVersion(value)
  }

  public fun build(): ApplicationInfo = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: ApplicationInfo.Builder): ApplicationInfoDsl =
        ApplicationInfoDsl(builder)
  }
}
