/*
 * Wraps a MaskingRulesScreenMasking builder holding three string lists (apps, masked titles and
 * unmasked titles), and builds a RemoteConfig.MaskingRulesScreenMasking. Each list property
 * returns a new ListWrapper over the builder's current list. The paired addAll extension appends
 * to the builder, so a call reads as maskedTitles.addAllMaskedTitles(titles). The result is what
 * MaskingRulesDsl.addAllScreenMasking takes.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesScreenMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesScreenMasking.Builder,
) {
  /**
   * Wraps an existing MaskingRulesScreenMasking builder.
   */
  public companion object MaskingRulesScreenMaskingDslFactory {
    public val factory: MaskingRulesScreenMaskingDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesScreenMasking.Builder,
    ): MaskingRulesScreenMaskingDsl = MaskingRulesScreenMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesScreenMasking =
      builder.build()

  public val apps: com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getAppsList())

  /**
   * Masked and unmasked titles are separate lists on the builder, and nothing here checks that a
   * title appears in only one of them.
   */
  public val maskedTitles: com.google.protobuf.kotlin.DslList<kotlin.String, MaskedTitlesProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getMaskedTitlesList())

  public val unmaskedTitles: com.google.protobuf.kotlin.DslList<kotlin.String, UnmaskedTitlesProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getUnmaskedTitlesList())

  public fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
  @JvmName("plusAssignApps") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllApps(values)
  public class AppsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  /**
   * The receiver is never read; the values are appended through the builder.
   */
  public fun com.google.protobuf.kotlin.DslList<kotlin.String, MaskedTitlesProxy>.addAllMaskedTitles(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllMaskedTitles(values)
  }
  @JvmName("plusAssignMaskedTitles") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, MaskedTitlesProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllMaskedTitles(values)
  public class MaskedTitlesProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public fun com.google.protobuf.kotlin.DslList<kotlin.String, UnmaskedTitlesProxy>.addAllUnmaskedTitles(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllUnmaskedTitles(values)
  }
  @JvmName("plusAssignUnmaskedTitles") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, UnmaskedTitlesProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllUnmaskedTitles(values)
  public class UnmaskedTitlesProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
}
