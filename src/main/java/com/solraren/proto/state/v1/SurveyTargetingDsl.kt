/*
 * Sets the path, device and language rule strings on a RemoteConfig.SurveyTargeting builder and
 * returns the built message from build. Each rule is stored as given, with no parsing or checking
 * here. A rule that is never set reads back as the field default in the built message.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.SurveyTargeting.Builder].
 */
public class SurveyTargetingDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.SurveyTargeting.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.SurveyTargeting.Builder):
        com.solraren.proto.state.v1.SurveyTargetingDsl = SurveyTargetingDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.SurveyTargeting = builder.build()

  public fun setPathRule(`value`: String) {
    builder.setPathRule(value)
  }
  public var pathRule: String get() = builder.getPathRule(); @JvmName("pathRuleValue") set(value) = setPathRule(value)

  public fun setDeviceRule(`value`: String) {
    builder.setDeviceRule(value)
  }
  public var deviceRule: String get() = builder.getDeviceRule(); @JvmName("deviceRuleValue") set(value) = setDeviceRule(value)

  public fun setLanguageRule(`value`: String) {
    builder.setLanguageRule(value)
  }
  public var languageRule: String get() = builder.getLanguageRule(); @JvmName("languageRuleValue") set(value) = setLanguageRule(value)
}
