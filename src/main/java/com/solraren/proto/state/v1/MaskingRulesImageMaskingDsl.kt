/*
 * Wraps a MaskingRulesImageMasking builder holding an enabled flag and a list of app strings, and
 * builds a RemoteConfig.MaskingRulesImageMasking. Apps are added through apps.addAllApps, which
 * forwards to the builder. The built result is what MaskingRulesDsl.addAllImageMasking accepts.
 */
package com.solraren.proto.state.v1

public class MaskingRulesImageMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesImageMasking.MaskingRulesImageMaskingBuilder,
) {
  /**
   * Wraps an existing MaskingRulesImageMasking builder.
   */
  public companion object MaskingRulesImageMaskingDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRulesImageMasking.MaskingRulesImageMaskingBuilder,
    ): MaskingRulesImageMaskingDsl = MaskingRulesImageMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesImageMasking =
      builder.build()

  public val apps: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getAppList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }

  /**
   * The receiver is not read; the values go straight to the builder.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
}
