/*
 * Builds one RemoteConfig.Survey message: callers set the id, name, priority, URL, weight, title
 * and locale through setters, append targeting strings, and call build for the result. All calls
 * write to the same builder created by the internal factory, so setters may run in any order, and
 * setting a field again overwrites the earlier value.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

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
  public var surveyId: Long get() = builder.getSurveyId(); @JvmName("surveyIdValue") set(value) = setSurveyId(value)

  public fun setName(`value`: String) {
    builder.setName(value)
  }
  public var name: String get() = builder.getName(); @JvmName("nameValue") set(value) = setName(value)

  public fun setPriority(`value`: Int) {
    builder.setPriority(value)
  }
  public var priority: Int get() = builder.getPriority(); @JvmName("priorityValue") set(value) = setPriority(value)

  public fun setUrl(`value`: String) {
    builder.setUrl(value)
  }
  public var url: String get() = builder.getUrl(); @JvmName("urlValue") set(value) = setUrl(value)

  /**
   * Called on the targeting property; appends values to the builder's list and keeps any entries
   * already present.
   */
  public fun com.google.protobuf.kotlin.DslList<RemoteConfig.SurveyTargeting, TargetingProxy>.addAllTargeting(values: Iterable<RemoteConfig.SurveyTargeting>) {
    builder.addAllTargeting(values)
  }
  @JvmName("plusAssignTargeting") public operator fun com.google.protobuf.kotlin.DslList<RemoteConfig.SurveyTargeting, TargetingProxy>.plusAssign(values: Iterable<RemoteConfig.SurveyTargeting>) = addAllTargeting(values)
  public class TargetingProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val targeting: com.google.protobuf.kotlin.DslList<RemoteConfig.SurveyTargeting, TargetingProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getTargetingList())

  public fun setWeight(`value`: Float) {
    builder.setWeight(value)
  }
  public var weight: Float get() = builder.getWeight(); @JvmName("weightValue") set(value) = setWeight(value)

  public fun setTitle(`value`: String) {
    builder.setTitle(value)
  }
  public var title: String get() = builder.getTitle(); @JvmName("titleValue") set(value) = setTitle(value)

  public fun setLocale(`value`: String) {
    builder.setLocale(value)
  }
  public var locale: String get() = builder.getLocale(); @JvmName("localeValue") set(value) = setLocale(value)
}
