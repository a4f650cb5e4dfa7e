/*
 * Fills a RemoteConfig.BodyAttributePath builder with an enabled flag, a path, a required flag and
 * a fallback path, and build returns the message. The setters only store values: nothing here
 * links the fallback to the main path or checks either string, and the last call to any setter
 * wins.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.BodyAttributePath.Builder].
 */
public class BodyAttributePathDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath.Builder):
        com.solraren.proto.state.v1.BodyAttributePathDsl = BodyAttributePathDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath = builder.build()

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }
  public var enabled: Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  public fun setPath(`value`: String) {
    builder.setPath(value)
  }
  public var path: String get() = builder.getPath(); @JvmName("pathValue") set(value) = setPath(value)

  public fun setRequired(`value`: Boolean) {
    builder.setRequired(value)
  }
  public var required: Boolean get() = builder.getRequired(); @JvmName("requiredValue") set(value) = setRequired(value)

  public fun setFallbackPath(`value`: String) {
    builder.setFallbackPath(value)
  }
  public var fallbackPath: String get() = builder.getFallbackPath(); @JvmName("fallbackPathValue") set(value) = setFallbackPath(value)
}
