/*
 * Wraps the top-level MaskingRules builder, which gathers lists of image, screen and text masking
 * rules plus one full-masking rule, and builds them into a RemoteConfig.MaskingRules. The nested
 * rule messages are made first with their own DSL classes, built, and then handed in here as
 * finished values, so data flows from the leaf builders upward. The list properties wrap the
 * builder's current lists, and the addAll extensions append to the builder.
 */
package com.solraren.proto.state.v1

public class MaskingRulesDsl private constructor(
  private val builder: RemoteConfig.MaskingRules.MaskingRulesBuilder,
) {
  /**
   * Wraps an existing MaskingRules builder.
   */
  public companion object MaskingRulesDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRules.MaskingRulesBuilder,
    ): MaskingRulesDsl = MaskingRulesDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRules =
      builder.build()

  public val imageMasking: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getImageMaskingList())

  public val screenMasking: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getScreenMaskingList())

  public val textMasking: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getTextMaskingList())

  /**
   * Takes built MaskingRulesImageMasking messages, so each must be finished with its own build
   * first; the receiver is not read.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllImageMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking>) {
      builder.addAllImageMasking(values)
  }

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllScreenMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking>) {
    builder.addAllScreenMasking(values)
  }

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllTextMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking>) {
      builder.addAllTextMasking(values)
  }

  /**
   * Unlike the three list fields, this is one built full-masking message.
   */
  @kotlin.jvm.JvmName("setFullMasking")
  public fun setFullMasking(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesFullMasking) {
        builder.setFullMasking(value)
  }
}
