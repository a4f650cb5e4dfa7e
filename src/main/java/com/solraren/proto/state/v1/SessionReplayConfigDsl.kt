/*
 * Collects session replay settings into a RemoteConfig.SessionReplayConfig builder and returns the
 * finished message from build. Every setter writes straight to the single builder passed to the
 * internal create factory, so the last value set for a field wins. The blocked app versions list
 * is read through blockedAppVersions and extended by calling addAllBlockedAppVersions on that
 * property.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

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
  public fun com.google.protobuf.kotlin.DslList<String, BlockedAppVersionsProxy>.addAllBlockedAppVersions(values: Iterable<String>) {
    builder.addAllBlockedAppVersions(values)
  }
  @JvmName("plusAssignBlockedAppVersions") public operator fun com.google.protobuf.kotlin.DslList<String, BlockedAppVersionsProxy>.plusAssign(values: Iterable<String>) = addAllBlockedAppVersions(values)
  public class BlockedAppVersionsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val blockedAppVersions: com.google.protobuf.kotlin.DslList<String, BlockedAppVersionsProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getBlockedAppVersionsList())

  public fun setProjectId(`value`: String) {
    builder.setProjectId(value)
  }
  public var projectId: String get() = builder.getProjectId(); @JvmName("projectIdValue") set(value) = setProjectId(value)

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }
  public var enabled: Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  public fun setMaskingRules(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRules) {
    builder.setMaskingRules(value)
  }
  public var maskingRules: com.solraren.proto.state.v1.RemoteConfig.MaskingRules get() = builder.getMaskingRules(); @JvmName("maskingRulesValue") set(value) = setMaskingRules(value)

  public fun setRecordingEnabled(`value`: Boolean) {
    builder.setRecordingEnabled(value)
  }
  public var recordingEnabled: Boolean get() = builder.getRecordingEnabled(); @JvmName("recordingEnabledValue") set(value) = setRecordingEnabled(value)

  public fun setBaseUrl(`value`: String) {
    builder.setBaseUrl(value)
  }
  public var baseUrl: String get() = builder.getBaseUrl(); @JvmName("baseUrlValue") set(value) = setBaseUrl(value)

  public fun setUploadUrl(`value`: String) {
    builder.setUploadUrl(value)
  }
  public var uploadUrl: String get() = builder.getUploadUrl(); @JvmName("uploadUrlValue") set(value) = setUploadUrl(value)

  public fun setSampleRate(`value`: Double) {
    builder.setSampleRate(value)
  }
  public var sampleRate: Double get() = builder.getSampleRate(); @JvmName("sampleRateValue") set(value) = setSampleRate(value)

  public fun setStartupEnabled(`value`: Boolean) {
    builder.setStartupEnabled(value)
  }
  public var startupEnabled: Boolean get() = builder.getStartupEnabled(); @JvmName("startupEnabledValue") set(value) = setStartupEnabled(value)

  public fun setConfigUrl(`value`: String) {
    builder.setConfigUrl(value)
  }
  public var configUrl: String get() = builder.getConfigUrl(); @JvmName("configUrlValue") set(value) = setConfigUrl(value)

  public fun setDebugMode(`value`: Boolean) {
    builder.setDebugMode(value)
  }
  public var debugMode: Boolean get() = builder.getDebugMode(); @JvmName("debugModeValue") set(value) = setDebugMode(value)
}
