/*
 * Holds a list of RemoteConfig.Survey messages in a RemoteConfig.VoiceOfCustomer builder. Callers
 * read the list through surveys, append to it with surveys.addAllSurveys, and call build for the
 * message. Surveys stay in the order they were added, and passing an empty iterable leaves the
 * list unchanged.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.VoiceOfCustomer.Builder].
 */
public class VoiceOfCustomerDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.VoiceOfCustomer.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.VoiceOfCustomer.Builder):
        com.solraren.proto.state.v1.VoiceOfCustomerDsl = VoiceOfCustomerDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.VoiceOfCustomer = builder.build()

  public fun com.google.protobuf.kotlin.DslList<RemoteConfig.Survey, SurveysProxy>.addAllSurveys(values: Iterable<RemoteConfig.Survey>) {
    builder.addAllSurveys(values)
  }
  @JvmName("plusAssignSurveys") public operator fun com.google.protobuf.kotlin.DslList<RemoteConfig.Survey, SurveysProxy>.plusAssign(values: Iterable<RemoteConfig.Survey>) = addAllSurveys(values)
  public class SurveysProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val surveys: com.google.protobuf.kotlin.DslList<RemoteConfig.Survey, SurveysProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getSurveysList())
}
