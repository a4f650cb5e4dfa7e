/*
 * Wraps a RemoteConfig.ProjectConfig builder so callers can fill a project config through Kotlin
 * DSL calls and then call build. Every setter and list call writes straight through to the one
 * private builder. The built message therefore reflects every call made before build, and setting
 * the same field twice keeps only the last value.
 */
package com.solraren.proto.state.v1

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
public class ProjectConfigDsl private constructor(
  private val builder: RemoteConfig.ProjectConfig.Builder,
) {
  /**
   * Snapshots the builder's current state into a message, so setters called afterwards do not
   * change a message that was already built.
   */
  public fun build(): RemoteConfig.ProjectConfig = builder.build()

  public companion object {
    // The constructor is private, so this factory is the only way to get an instance.
    // @PublishedApi lets public inline builder functions call it, and @JvmName fixes its name for
    // Java callers.
    @JvmName(name = "create")
    @PublishedApi
    internal fun create(builder: RemoteConfig.ProjectConfig.Builder): ProjectConfigDsl = ProjectConfigDsl(builder)
  }

  /**
   * Declared as an extension on the featureFlags list type, so it is called on that property
   * inside the DSL scope. It appends every flag in values after any flags already present.
   */
  public fun DslList<RemoteConfig.FeatureFlag, DslProxy>.addAllFeatureFlags(values: Iterable<RemoteConfig.FeatureFlag>) {
    builder.addAllFeatureFlags(values)
  }
  @JvmName("plusAssignFeatureFlags") public operator fun DslList<RemoteConfig.FeatureFlag, DslProxy>.plusAssign(values: Iterable<RemoteConfig.FeatureFlag>) = addAllFeatureFlags(values)

  /**
   * Wraps the builder's current flag list afresh on each read; new flags are added through
   * addAllFeatureFlags, not through this view.
   */
  public val featureFlags: DslList<RemoteConfig.FeatureFlag, DslProxy>
    get() = DslList(builder.getFeatureFlagsList())

  public fun setApiErrors(value: RemoteConfig.ApiErrors) {
    builder.setApiErrors(value)
  }
  public var apiErrors: RemoteConfig.ApiErrors get() = builder.getApiErrors(); @JvmName("apiErrorsValue") set(value) = setApiErrors(value)

  public fun setRetryCount(value: Int) {
    builder.setRetryCount(value)
  }
  public var retryCount: Int get() = builder.getRetryCount(); @JvmName("retryCountValue") set(value) = setRetryCount(value)

  public fun setClientMode(value: RemoteConfig.ClientMode) {
    builder.setClientMode(value)
  }
  public var clientMode: RemoteConfig.ClientMode get() = builder.getClientMode(); @JvmName("clientModeValue") set(value) = setClientMode(value)

  public fun setRecordingEnabled(value: Boolean) {
    builder.setRecordingEnabled(value)
  }
  public var recordingEnabled: Boolean get() = builder.getRecordingEnabled(); @JvmName("recordingEnabledValue") set(value) = setRecordingEnabled(value)

  public fun setDebugEnabled(value: Boolean) {
    builder.setDebugEnabled(value)
  }
  public var debugEnabled: Boolean get() = builder.getDebugEnabled(); @JvmName("debugEnabledValue") set(value) = setDebugEnabled(value)

  public fun setProjectId(value: String) {
    builder.setProjectId(value)
  }
  public var projectId: String get() = builder.getProjectId(); @JvmName("projectIdValue") set(value) = setProjectId(value)

  public fun setSchemaVersion(value: Int) {
    builder.setSchemaVersion(value)
  }
  public var schemaVersion: Int get() = builder.getSchemaVersion(); @JvmName("schemaVersionValue") set(value) = setSchemaVersion(value)

  public fun setVersionName(value: String) {
    builder.setVersionName(value)
  }
  public var versionName: String get() = builder.getVersionName(); @JvmName("versionNameValue") set(value) = setVersionName(value)

  public fun setInAppConfig(value: RemoteConfig.CsInAppConfig) {
    builder.setInAppConfig(value)
  }
  public var inAppConfig: RemoteConfig.CsInAppConfig get() = builder.getInAppConfig(); @JvmName("inAppConfigValue") set(value) = setInAppConfig(value)

  public fun setFeatureToggle(value: Boolean) {
    builder.setFeatureToggle(value)
  }
  public var featureToggle: Boolean get() = builder.getFeatureToggle(); @JvmName("featureToggleValue") set(value) = setFeatureToggle(value)

  public fun setSampleRate(value: Double) {
    builder.setSampleRate(value)
  }
  public var sampleRate: Double get() = builder.getSampleRate(); @JvmName("sampleRateValue") set(value) = setSampleRate(value)

  public fun setSessionReplayConfig(value: RemoteConfig.SessionReplayConfig) {
    builder.setSessionReplayConfig(value)
  }
  public var sessionReplayConfig: RemoteConfig.SessionReplayConfig get() = builder.getSessionReplayConfig(); @JvmName("sessionReplayConfigValue") set(value) = setSessionReplayConfig(value)

  public fun setBatchSize(value: Int) {
    builder.setBatchSize(value)
  }
  public var batchSize: Int get() = builder.getBatchSize(); @JvmName("batchSizeValue") set(value) = setBatchSize(value)

  public fun setStaticResourceManager(value: RemoteConfig.StaticResourceManager) {
    builder.setStaticResourceManager(value)
  }
  public var staticResourceManager: RemoteConfig.StaticResourceManager get() = builder.getStaticResourceManager(); @JvmName("staticResourceManagerValue") set(value) = setStaticResourceManager(value)

  public fun setVoiceOfCustomer(value: RemoteConfig.VoiceOfCustomer) {
    builder.setVoiceOfCustomer(value)
  }
  public var voiceOfCustomer: RemoteConfig.VoiceOfCustomer get() = builder.getVoiceOfCustomer(); @JvmName("voiceOfCustomerValue") set(value) = setVoiceOfCustomer(value)

  public fun setWebviewSettings(value: RemoteConfig.WebviewSettings) {
    builder.setWebviewSettings(value)
  }
  public var webviewSettings: RemoteConfig.WebviewSettings get() = builder.getWebviewSettings(); @JvmName("webviewSettingsValue") set(value) = setWebviewSettings(value)
}
