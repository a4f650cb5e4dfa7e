/*
 * Wraps a MaskingRulesTextMasking builder holding enabled and strict flags, a list of app strings
 * and a mask-only sub-message, and builds a RemoteConfig.MaskingRulesTextMasking. Every setter,
 * and the apps adder, forwards to the single builder passed to create.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesTextMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesTextMasking.Builder,
) {
  /**
   * Wraps an existing MaskingRulesTextMasking builder.
   */
  public companion object MaskingRulesTextMaskingDslFactory {
    public val factory: MaskingRulesTextMaskingDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesTextMasking.Builder,
    ): MaskingRulesTextMaskingDsl = MaskingRulesTextMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesTextMasking =
      builder.build()

  public val apps: com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getAppsList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  @kotlin.jvm.JvmName("setStrict")
  public fun setStrict(`value`: kotlin.Boolean) {
        builder.setStrict(value)
  }
  public var strict: kotlin.Boolean get() = builder.getStrict(); @JvmName("strictValue") set(value) = setStrict(value)

  /**
   * Takes a built MaskingRulesTextMaskingMaskOnly, so that sub-rule is finished with its own DSL
   * first.
   */
  @kotlin.jvm.JvmName("setMaskOnly")
  public fun setMaskOnly(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskingMaskOnly) {
        builder.setMaskOnly(value)
  }
  public var maskOnly: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskingMaskOnly get() = builder.getMaskOnly(); @JvmName("maskOnlyValue") set(value) = setMaskOnly(value)

  /**
   * The receiver is not read; the apps go straight to the builder.
   */
  public fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
  @JvmName("plusAssignApps") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllApps(values)
  public class AppsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
}
