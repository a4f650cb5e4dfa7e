/*
 * Wraps a MaskingRulesScreenMasking builder holding three string lists (apps, masked titles and
 * unmasked titles), and builds a RemoteConfig.MaskingRulesScreenMasking. Each list property
 * returns a new ListWrapper over the builder's current list. The paired addAll extension appends
 * to the builder, so a call reads as maskedTitles.addAllMaskedTitles(titles). The result is what
 * MaskingRulesDsl.addAllScreenMasking takes.
 */
package com.solraren.proto.state.v1

public class MaskingRulesScreenMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesScreenMasking.MaskingRulesScreenMaskingBuilder,
) {
  /**
   * Wraps an existing MaskingRulesScreenMasking builder.
   */
  public companion object MaskingRulesScreenMaskingDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRulesScreenMasking.MaskingRulesScreenMaskingBuilder,
    ): MaskingRulesScreenMaskingDsl = MaskingRulesScreenMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesScreenMasking =
      builder.build()

  public val apps: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getAppList())

  /**
   * Masked and unmasked titles are separate lists on the builder, and nothing here checks that a
   * title appears in only one of them.
   */
  public val maskedTitles: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getMaskedTitlesList())

  public val unmaskedTitles: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getUnmaskedTitlesList())

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }

  /**
   * The receiver is never read; the values are appended through the builder.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllMaskedTitles(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllMaskedTitles(values)
  }

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllUnmaskedTitles(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllUnmaskedTitles(values)
  }
}
