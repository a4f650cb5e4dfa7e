/*
 * Wraps the top-level MaskingRules builder, which gathers lists of image, screen and text masking
 * rules plus one full-masking rule, and builds them into a RemoteConfig.MaskingRules. The nested
 * rule messages are made first with their own DSL classes, built, and then handed in here as
 * finished values, so data flows from the leaf builders upward. The list properties wrap the
 * builder's current lists, and the addAll extensions append to the builder.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesDsl private constructor(
  private val builder: RemoteConfig.MaskingRules.Builder,
) {
  /**
   * Wraps an existing MaskingRules builder.
   */
  public companion object MaskingRulesDslFactory {
    public val factory: MaskingRulesDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRules.Builder,
    ): MaskingRulesDsl = MaskingRulesDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRules =
      builder.build()

  public val imageMasking: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking, ImageMaskingProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getImageMaskingList())

  public val screenMasking: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking, ScreenMaskingProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getScreenMaskingList())

  public val textMasking: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking, TextMaskingProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getTextMaskingList())

  /**
   * Takes built MaskingRulesImageMasking messages, so each must be finished with its own build
   * first; the receiver is not read.
   */
  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking, ImageMaskingProxy>.addAllImageMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking>) {
      builder.addAllImageMasking(values)
  }
  @JvmName("plusAssignImageMasking") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking, ImageMaskingProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking>) = addAllImageMasking(values)
  public class ImageMaskingProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking, ScreenMaskingProxy>.addAllScreenMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking>) {
    builder.addAllScreenMasking(values)
  }
  @JvmName("plusAssignScreenMasking") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking, ScreenMaskingProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking>) = addAllScreenMasking(values)
  public class ScreenMaskingProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking, TextMaskingProxy>.addAllTextMasking(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking>) {
      builder.addAllTextMasking(values)
  }
  @JvmName("plusAssignTextMasking") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking, TextMaskingProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking>) = addAllTextMasking(values)
  public class TextMaskingProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  /**
   * Unlike the three list fields, this is one built full-masking message.
   */
  @kotlin.jvm.JvmName("setFullMasking")
  public fun setFullMasking(`value`: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesFullMasking) {
        builder.setFullMasking(value)
  }
  public var fullMasking: com.solraren.proto.state.v1.RemoteConfig.MaskingRulesFullMasking get() = builder.getFullMasking(); @JvmName("fullMaskingValue") set(value) = setFullMasking(value)
}
