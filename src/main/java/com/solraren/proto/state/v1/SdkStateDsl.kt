/*
 * Wraps a State.SdkState builder for DSL-style construction. Scalar setters, clears and map edits
 * all act on the one private builder. The message-typed properties pair with has checks, and
 * configMetadataOrNull relies on the SdkStateOrBuilder extension to tell an unset field from a set
 * one. The build call snapshots everything applied so far.
 */
package com.solraren.proto.state.v1

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
public class SdkStateDsl private constructor(
  private val builder: State.SdkState.Builder,
) {
  public fun build(): State.SdkState = builder.build()

  public fun clearSessionId() {
    builder.clearSessionId()
  }

  /**
   * Extension on the customEventProperties map type, so it is invoked on that property; it removes
   * every entry at once.
   */
  public fun DslMap<String, ByteString, DslProxy>.clearCustomEventProperties() {
    builder.clearCustomEventProperties()
  }

  public fun clearConfigMetadata() {
    builder.clearConfigMetadata()
  }

  /**
   * For an unset field, a protobuf message getter returns the default instance rather than null,
   * so use hasConfigMetadata or configMetadataOrNull to tell whether it was set.
   */
  public var configMetadata: RemoteConfig.ConfigMetadata
    get() = builder.getConfigMetadata()
    set(value) {
      builder.setConfigMetadata(value)
    }

  /**
   * The config metadata of the given DSL's builder, or null when it is not set.
   */
  public val SdkStateDsl.configMetadataOrNull: RemoteConfig.ConfigMetadata?
    get() = this.builder.configMetadataOrNull

  /**
   * Reads behave like configMetadata: when the field is unset the getter returns a default
   * instance, and hasRemoteConfiguration tells the two cases apart.
   */
  public var remoteConfiguration: RemoteConfig.RemoteConfiguration
    get() = builder.getRemoteConfiguration()
    set(value) {
      builder.setRemoteConfiguration(value)
    }

  public var user: State.SdkUser
    get() = builder.getUser()
    set(value) {
      builder.setUser(value)
    }

  public fun hasConfigMetadata(): Boolean = builder.hasConfigMetadata()

  public fun hasRemoteConfiguration(): Boolean = builder.hasRemoteConfiguration()

  public fun hasUser(): Boolean = builder.hasUser()

  /**
   * Merges map into the stored properties; keys already present take the new value, and other keys
   * are kept.
   */
  public fun DslMap<String, ByteString, DslProxy>.putAllCustomEventProperties(map: Map<String, ByteString>) {
    builder.putAllCustomEventProperties(map)
  }

  /**
   * Merges values into the stored properties, each serialized the way the state keeps it.
   */
  public fun DslMap<String, ByteString, DslProxy>.putAll(map: Map<String, State.Value>) {
    builder.putAllCustomEventProperties(map.mapValues { it.value.toByteString() })
  }

  /**
   * Removes only the given key; the other entries are left as they are.
   */
  public fun DslMap<String, ByteString, DslProxy>.removeCustomEventProperty(key: String) {
    builder.removeCustomEventProperties(key)
  }

  /**
   * Wraps the builder's current map on each read; edits go through the extension functions above.
   */
  public val customEventProperties: DslMap<String, ByteString, DslProxy>
    get() = DslMap(builder.getCustomEventPropertiesMap())

  public fun setStatus(value: State.SdkState.Status) {
    builder.setStatus(value)
  }
  public var status: State.SdkState.Status get() = builder.getStatus(); @JvmName("statusValue") set(value) = setStatus(value)

  public fun setSamplingRate(value: Double) {
    builder.setSamplingRate(value)
  }
  public var samplingRate: Double get() = builder.getSamplingRate(); @JvmName("samplingRateValue") set(value) = setSamplingRate(value)

  public fun setSessionId(value: String) {
    builder.setSessionId(value)
  }
  public var sessionId: String get() = builder.getSessionId(); @JvmName("sessionIdValue") set(value) = setSessionId(value)

  public fun setSdkVersion(value: String) {
    builder.setSdkVersion(value)
  }
  public var sdkVersion: String get() = builder.getSdkVersion(); @JvmName("sdkVersionValue") set(value) = setSdkVersion(value)

  public companion object {
    @JvmName(name = "create")
    @PublishedApi
    internal fun create(builder: State.SdkState.Builder): SdkStateDsl = SdkStateDsl(builder)
  }
}
