/*
 * Sets a cache size and a user agent string on a RemoteConfig.WebviewSettings builder, and build
 * returns the resulting message. Neither value is checked here: any Long, including zero or a
 * negative number, is stored as given.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.WebviewSettings.Builder].
 */
public class WebviewSettingsDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.WebviewSettings.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.WebviewSettings.Builder):
        com.solraren.proto.state.v1.WebviewSettingsDsl = WebviewSettingsDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.WebviewSettings = builder.build()

  public fun setCacheSize(`value`: Long) {
    builder.setCacheSize(value)
  }
  public var cacheSize: Long get() = builder.getCacheSize(); @JvmName("cacheSizeValue") set(value) = setCacheSize(value)

  public fun setUserAgent(`value`: String) {
    builder.setUserAgent(value)
  }
  public var userAgent: String get() = builder.getUserAgent(); @JvmName("userAgentValue") set(value) = setUserAgent(value)
}
