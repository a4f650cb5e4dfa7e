/*
 * Wraps a FeatureFlag builder so a flag's name, description, enabled state and version constraints
 * can be set and built into a RemoteConfig.FeatureFlag. All setters forward to the one builder
 * passed to create.
 */
package com.solraren.proto.state.v1

public class FeatureFlagDsl private constructor(
  private val builder: RemoteConfig.FeatureFlag.Builder,
) {
  /**
   * Wraps an existing FeatureFlag builder.
   */
  public companion object FeatureFlagDslFactory {
    public val factory: FeatureFlagDslFactory get() = this

    public fun create(
      builder: RemoteConfig.FeatureFlag.Builder,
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
  public var versionConstraints: com.solraren.proto.state.v1.RemoteConfig.VersionConstraints get() = builder.getVersionConstraints(); @JvmName("versionConstraintsValue") set(value) = setVersionConstraints(value)

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  @kotlin.jvm.JvmName("setName")
  public fun setName(`value`: kotlin.String) {
        builder.setName(value)
  }
  public var name: kotlin.String get() = builder.getName(); @JvmName("nameValue") set(value) = setName(value)

  @kotlin.jvm.JvmName("setDescription")
  public fun setDescription(`value`: kotlin.String) {
        builder.setDescription(value)
  }

  /**
   * Setting it marks the field present, so hasMinSdkVersion tells a set minimum from none.
   */
  public var minSdkVersion: kotlin.String get() = builder.getMinSdkVersion(); set(value) {
    builder.setMinSdkVersion(value)
  }
}
