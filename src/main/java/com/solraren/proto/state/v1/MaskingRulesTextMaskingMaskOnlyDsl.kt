/*
 * Wraps a MaskingRulesTextMaskingMaskOnly builder holding an enabled flag and a list of masked
 * pattern messages, and builds a RemoteConfig.MaskingRulesTextMaskingMaskOnly. Pattern entries are
 * built first with MaskingRulesTextMaskedPatternsDsl and then appended here. The result is passed
 * to MaskingRulesTextMaskingDsl.setMaskOnly.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesTextMaskingMaskOnlyDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesTextMaskingMaskOnly.Builder,
) {
  /**
   * Wraps an existing MaskingRulesTextMaskingMaskOnly builder.
   */
  public companion object MaskingRulesTextMaskingMaskOnlyDslFactory {
    public val factory: MaskingRulesTextMaskingMaskOnlyDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesTextMaskingMaskOnly.Builder,
    ): MaskingRulesTextMaskingMaskOnlyDsl = MaskingRulesTextMaskingMaskOnlyDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesTextMaskingMaskOnly =
      builder.build()

  /**
   * Each read gives a fresh ListWrapper over the builder's pattern list; JvmSynthetic keeps it out
   * of Java.
   */
  public val maskedPatterns: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns, MaskedPatternsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getMaskedPatternsList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  /**
   * Appends built pattern messages to the builder; the receiver only scopes the call.
   */
  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns, MaskedPatternsProxy>.addAllMaskedPatterns(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns>) {
      builder.addAllMaskedPatterns(values)
  }
  @JvmName("plusAssignMaskedPatterns") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns, MaskedPatternsProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns>) = addAllMaskedPatterns(values)
  public class MaskedPatternsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
}
