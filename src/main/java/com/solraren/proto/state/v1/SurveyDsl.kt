/*
 * Builds one RemoteConfig.Survey message: callers set the id, name, priority, URL, weight, title
 * and locale through setters, append targeting strings, and call build for the result. All calls
 * write to the same builder created by the internal factory, so setters may run in any order, and
 * setting a field again overwrites the earlier value.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.Survey.Builder].
 */
public class SurveyDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.Survey.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.Survey.Builder):
        com.solraren.proto.state.v1.SurveyDsl = SurveyDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.Survey = builder.build()

  public fun setSurveyId(`value`: Long) {
    builder.setSurveyId(value)
  }

  public fun setName(`value`: String) {
    builder.setName(value)
  }

  public fun setPriority(`value`: Int) {
    builder.setPriority(value)
  }

  public fun setUrl(`value`: String) {
    builder.setUrl(value)
  }

  /**
   * Called on the targeting property; appends values to the builder's list and keeps any entries
   * already present.
   */
  public fun ProtoCollections.ListWrapper<String>.addAllTargeting(values: Iterable<String>) {
    builder.addAllTargeting(values)
  }

  public val targeting: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getTargetingList())

  public fun setWeight(`value`: Float) {
    builder.setWeight(value)
  }

  public fun setTitle(`value`: String) {
    builder.setTitle(value)
  }

  public fun setLocale(`value`: String) {
    builder.setLocale(value)
  }
}
