/*
 * Wraps a MaskingRulesTextMaskingMaskOnly builder holding an enabled flag and a list of masked
 * pattern messages, and builds a RemoteConfig.MaskingRulesTextMaskingMaskOnly. Pattern entries are
 * built first with MaskingRulesTextMaskedPatternsDsl and then appended here. The result is passed
 * to MaskingRulesTextMaskingDsl.setMaskOnly.
 */
package com.solraren.proto.state.v1

public class MaskingRulesTextMaskingMaskOnlyDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesTextMaskingMaskOnly.MaskingRulesTextMaskingMaskOnlyBuilder,
) {
  /**
   * Wraps an existing MaskingRulesTextMaskingMaskOnly builder.
   */
  public companion object MaskingRulesTextMaskingMaskOnlyDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRulesTextMaskingMaskOnly.MaskingRulesTextMaskingMaskOnlyBuilder,
    ): MaskingRulesTextMaskingMaskOnlyDsl = MaskingRulesTextMaskingMaskOnlyDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesTextMaskingMaskOnly =
      builder.build()

  /**
   * Each read gives a fresh ListWrapper over the builder's pattern list; JvmSynthetic keeps it out
   * of Java.
   */
  public val maskedPatterns: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getMaskedPatternsList())

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }

  /**
   * Appends built pattern messages to the builder; the receiver only scopes the call.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllMaskedPatterns(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns>) {
      builder.addAllMaskedPatterns(values)
  }
}
