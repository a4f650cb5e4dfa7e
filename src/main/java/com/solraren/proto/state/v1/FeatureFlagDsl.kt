/*
 * Wraps a FeatureFlag builder so a flag's name, description, enabled state and version constraints
 * can be set and built into a RemoteConfig.FeatureFlag. All setters forward to the one builder
 * passed to create.
 */
package com.solraren.proto.state.v1

public class FeatureFlagDsl private constructor(
  private val builder: RemoteConfig.FeatureFlag.FeatureFlagBuilder,
) {
  /**
   * Wraps an existing FeatureFlag builder.
   */
  public companion object FeatureFlagDslFactory {
    public fun create(
      builder: RemoteConfig.FeatureFlag.FeatureFlagBuilder,
    ): FeatureFlagDsl = FeatureFlagDsl(builder)
  }

  public fun build(): RemoteConfig.FeatureFlag =
      builder.build()

  /**
   * Takes a built VersionConstraints message rather than a builder, so the constraints must be
   * finished before they are passed here.
   */
  @kotlin.jvm.JvmName("setVersionConstraints")
  public fun setVersionConstraints(`value`: com.solraren.proto.state.v1.RemoteConfig.VersionConstraints) {
        builder.setVersionConstraints(value)
  }

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }

  @kotlin.jvm.JvmName("setName")
  public fun setName(`value`: kotlin.String) {
        builder.setName(value)
  }

  @kotlin.jvm.JvmName("setDescription")
  public fun setDescription(`value`: kotlin.String) {
        builder.setDescription(value)
  }
}
