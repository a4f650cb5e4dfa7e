/*
 * Collects session replay settings into a RemoteConfig.SessionReplayConfig builder and returns the
 * finished message from build. Every setter writes straight to the single builder passed to the
 * internal create factory, so the last value set for a field wins. The blocked app versions list
 * is read through blockedAppVersions and extended by calling addAllBlockedAppVersions on that
 * property.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.SessionReplayConfig.Builder].
 */
public class SessionReplayConfigDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.SessionReplayConfig.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.SessionReplayConfig.Builder):
        com.solraren.proto.state.v1.SessionReplayConfigDsl = SessionReplayConfigDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.SessionReplayConfig =
      builder.build()

  /**
   * Scoped to the list wrapper so the call reads as
   * blockedAppVersions.addAllBlockedAppVersions(list). Values are appended after existing entries,
   * so adding the same version twice keeps both.
   */
  public fun ProtoCollections.ListWrapper<String>.addAllBlockedAppVersions(values: Iterable<String>) {
    builder.addAllBlockedAppVersions(values)
  }

  public val blockedAppVersions: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getBlockedAppVersionsList())

  public fun setProjectId(`value`: String) {
    builder.setProjectId(value)
  }

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }

  public fun setMaskingRules(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRules) {
    builder.setMaskingRules(value)
  }

  public fun setRecordingEnabled(`value`: Boolean) {
    builder.setRecordingEnabled(value)
  }

  public fun setBaseUrl(`value`: String) {
    builder.setBaseUrl(value)
  }

  public fun setUploadUrl(`value`: String) {
    builder.setUploadUrl(value)
  }

  public fun setSampleRate(`value`: Double) {
    builder.setSampleRate(value)
  }

  public fun setStartupEnabled(`value`: Boolean) {
    builder.setStartupEnabled(value)
  }

  public fun setConfigUrl(`value`: String) {
    builder.setConfigUrl(value)
  }

  public fun setDebugMode(`value`: Boolean) {
    builder.setDebugMode(value)
  }
}
