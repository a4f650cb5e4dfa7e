/*
 * Wraps a CsInAppConfig builder so an app key and an enabled flag can be set and then built into a
 * RemoteConfig.CsInAppConfig. Every setter forwards straight to the one builder passed to create,
 * and the wrapper holds no other state.
 */
package com.solraren.proto.state.v1

public class CsInAppConfigDsl private constructor(
  private val builder: RemoteConfig.CsInAppConfig.Builder,
) {
  /**
   * Wraps an existing CsInAppConfig builder.
   */
  public companion object CsInAppConfigDslFactory {
    public val factory: CsInAppConfigDslFactory get() = this

    public fun create(
      builder: RemoteConfig.CsInAppConfig.Builder,
    ): CsInAppConfigDsl = CsInAppConfigDsl(builder)
  }

  public fun build(): RemoteConfig.CsInAppConfig =
      builder.build()

  @kotlin.jvm.JvmName("setAppKey")
  public fun setAppKey(`value`: kotlin.String) {
        builder.setAppKey(value)
  }
  public var appKey: kotlin.String get() = builder.getAppKey(); @JvmName("appKeyValue") set(value) = setAppKey(value)

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)
}
