/*
 * Fills a RemoteConfig.StaticResourceManager builder with an enabled flag and a base URL, and
 * build returns the message holding whatever was last set. Fields that were never set come back
 * with their default values.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.StaticResourceManager.Builder].
 */
public class StaticResourceManagerDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.StaticResourceManager.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder:
        com.solraren.proto.state.v1.RemoteConfig.StaticResourceManager.Builder):
        com.solraren.proto.state.v1.StaticResourceManagerDsl = StaticResourceManagerDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.StaticResourceManager =
      builder.build()

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }
  public var enabled: Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  /**
   * Stores the string as given; no URL checking happens here.
   */
  public fun setBaseUrl(`value`: String) {
    builder.setBaseUrl(value)
  }
  public var baseUrl: String get() = builder.getBaseUrl(); @JvmName("baseUrlValue") set(value) = setBaseUrl(value)
}
