/*
 * Wraps a MaskingRulesTextMasking builder holding enabled and strict flags, a list of app strings
 * and a mask-only sub-message, and builds a RemoteConfig.MaskingRulesTextMasking. Every setter,
 * and the apps adder, forwards to the single builder passed to create.
 */
package com.solraren.proto.state.v1

public class MaskingRulesTextMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesTextMasking.MaskingRulesTextMaskingBuilder,
) {
  /**
   * Wraps an existing MaskingRulesTextMasking builder.
   */
  public companion object MaskingRulesTextMaskingDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRulesTextMasking.MaskingRulesTextMaskingBuilder,
    ): MaskingRulesTextMaskingDsl = MaskingRulesTextMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesTextMasking =
      builder.build()

  public val apps: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getAppList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }

  @kotlin.jvm.JvmName("setStrict")
  public fun setStrict(`value`: kotlin.Boolean) {
        builder.setStrict(value)
  }

  /**
   * Takes a built MaskingRulesTextMaskingMaskOnly, so that sub-rule is finished with its own DSL
   * first.
   */
  @kotlin.jvm.JvmName("setMaskOnly")
  public fun setMaskOnly(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskingMaskOnly) {
        builder.setMaskOnly(value)
  }

  /**
   * The receiver is not read; the apps go straight to the builder.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
}
