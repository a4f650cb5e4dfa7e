/*
 * Fills a DeviceInfo through its builder: model, manufacturer and OS version are strings, and the
 * device type is a DeviceInfo.DeviceType enum value. build returns a message holding whatever was
 * set so far and leaves the builder usable.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.DeviceInfo

class DeviceInfoDsl private constructor(
  private val builder: DeviceInfo.Builder
) {
  public fun setModel(value: kotlin.String) {
    builder.setModel(value)
  }

  public fun setManufacturer(value: kotlin.String) {
    builder.setManufacturer(value)
  }

  public fun setOsVersion(value: kotlin.String) {
    builder.setOsVersion(value)
  }

  public fun setDeviceType(value: DeviceInfo.DeviceType) {
    builder.setDeviceType(value)
  }

  public fun build(): DeviceInfo = builder.build()

  public companion object {
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: DeviceInfo.Builder): DeviceInfoDsl = DeviceInfoDsl(builder)
  }
}
