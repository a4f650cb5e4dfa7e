/*
 * Sets an enabled flag and a mode string on a RemoteConfig.ClientMode builder, then build returns
 * the message. The mode is stored as free text, so any string is accepted and nothing here checks
 * it against a known set of modes.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.ClientMode.Builder].
 */
public class ClientModeDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.ClientMode.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.ClientMode.Builder):
        com.solraren.proto.state.v1.ClientModeDsl = ClientModeDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.ClientMode = builder.build()

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }
  public var enabled: Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  public fun setMode(`value`: String) {
    builder.setMode(value)
  }
  public var mode: String get() = builder.getMode(); @JvmName("modeValue") set(value) = setMode(value)
}
