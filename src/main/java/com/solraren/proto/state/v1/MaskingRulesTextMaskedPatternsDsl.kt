/*
 * Wraps a MaskingRulesTextMaskedPatterns builder so one pattern entry, with its regex, replacement
 * and added patterns, can be built into a RemoteConfig.MaskingRulesTextMaskedPatterns. The built
 * entries feed MaskingRulesTextMaskingMaskOnlyDsl.addAllMaskedPatterns.
 */
package com.solraren.proto.state.v1

public class MaskingRulesTextMaskedPatternsDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesTextMaskedPatterns.Builder,
) {
  /**
   * Wraps an existing MaskingRulesTextMaskedPatterns builder.
   */
  public companion object MaskingRulesTextMaskedPatternsDslFactory {
    public val factory: MaskingRulesTextMaskedPatternsDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesTextMaskedPatterns.Builder,
    ): MaskingRulesTextMaskedPatternsDsl = MaskingRulesTextMaskedPatternsDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesTextMaskedPatterns =
      builder.build()

  /**
   * Adds one value per call rather than a whole list, so calling it twice with the same string
   * passes that string to the builder twice.
   */
  @kotlin.jvm.JvmName("addPattern")
  public fun addPattern(`value`: kotlin.String) {
        builder.addPattern(value)
  }

  @kotlin.jvm.JvmName("setRegex")
  public fun setRegex(`value`: kotlin.String) {
        builder.setRegex(value)
  }
  public var regex: kotlin.String get() = builder.getRegex(); @JvmName("regexValue") set(value) = setRegex(value)

  @kotlin.jvm.JvmName("setReplacement")
  public fun setReplacement(`value`: kotlin.String) {
        builder.setReplacement(value)
  }
  public var replacement: kotlin.String get() = builder.getReplacement(); @JvmName("replacementValue") set(value) = setReplacement(value)
}
