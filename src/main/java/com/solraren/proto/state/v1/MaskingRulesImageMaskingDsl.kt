/*
 * Wraps a MaskingRulesImageMasking builder holding an enabled flag and a list of app strings, and
 * builds a RemoteConfig.MaskingRulesImageMasking. Apps are added through apps.addAllApps, which
 * forwards to the builder. The built result is what MaskingRulesDsl.addAllImageMasking accepts.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesImageMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesImageMasking.Builder,
) {
  /**
   * Wraps an existing MaskingRulesImageMasking builder.
   */
  public companion object MaskingRulesImageMaskingDslFactory {
    public val factory: MaskingRulesImageMaskingDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesImageMasking.Builder,
    ): MaskingRulesImageMaskingDsl = MaskingRulesImageMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesImageMasking =
      builder.build()

  public val apps: com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getAppsList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  /**
   * The receiver is not read; the values go straight to the builder.
   */
  public fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
  @JvmName("plusAssignApps") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllApps(values)
  public class AppsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
}
