/*
 * Fills a LibraryInfo through its builder with an Int protocol version plus string name, version,
 * platform and vendor. Each setter overwrites the builder's field, and build returns a message
 * with the values set so far.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo

class LibraryInfoDsl private constructor(
  private val builder: LibraryInfo.Builder
) {
  public fun setProtocolVersion(value: kotlin.Int) {
    builder.setProtocolVersion(value)
  }

  public fun setLibraryName(value: kotlin.String) {
    builder.setLibraryName(value)
  }

  public fun setLibraryVersion(value: kotlin.String) {
    builder.setLibraryVersion(value)
  }

  public fun setLibraryPlatform(value: kotlin.String) {
    builder.setLibraryPlatform(value)
  }

  public fun setLibraryVendor(value: kotlin.String) {
    builder.setLibraryVendor(value)
  }

  public fun build(): LibraryInfo = builder.build()

  public companion object {
    // The sole factory, since the constructor is private.
    @JvmSynthetic
    @kotlin.PublishedApi
    internal fun create(builder: LibraryInfo.Builder): LibraryInfoDsl = LibraryInfoDsl(builder)
  }
}
