/*
 * Wraps a ConfigMetadata builder so a config's version string and its created and updated
 * timestamps can be set, then built into a RemoteConfig.ConfigMetadata. Each setter passes its
 * value unchanged to the single builder that create receives from the caller, and this class never
 * copies that builder.
 */
package com.solraren.proto.state.v1

public class ConfigMetadataDsl private constructor(
  private val builder: RemoteConfig.ConfigMetadata.Builder,
) {
  /**
   * Wraps an existing ConfigMetadata builder.
   */
  public companion object ConfigMetadataDslFactory {
    public fun create(
      builder: RemoteConfig.ConfigMetadata.Builder,
    ): ConfigMetadataDsl = ConfigMetadataDsl(builder)
  }

  public fun build(): RemoteConfig.ConfigMetadata =
      builder.build()

  @kotlin.jvm.JvmName("setConfigVersion")
  public fun setConfigVersion(`value`: kotlin.String) {
        builder.setConfigVersion(value)
  }

  @kotlin.jvm.JvmName("setCreatedAt")
  public fun setCreatedAt(`value`: com.google.protobuf.Timestamp) {
        builder.setCreatedAt(value)
  }

  @kotlin.jvm.JvmName("setUpdatedAt")
  public fun setUpdatedAt(`value`: com.google.protobuf.Timestamp) {
        builder.setUpdatedAt(value)
  }
}
