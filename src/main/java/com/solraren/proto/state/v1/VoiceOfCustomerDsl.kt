/*
 * Holds a list of RemoteConfig.Survey messages in a RemoteConfig.VoiceOfCustomer builder. Callers
 * read the list through surveys, append to it with surveys.addAllSurveys, and call build for the
 * message. Surveys stay in the order they were added, and passing an empty iterable leaves the
 * list unchanged.
 */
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

  public fun ProtoCollections.ListWrapper<RemoteConfig.Survey>.addAllSurveys(values: Iterable<RemoteConfig.Survey>) {
    builder.addAllSurveys(values)
  }

  public val surveys: ProtoCollections.ListWrapper<RemoteConfig.Survey>
    get() = ProtoCollections.ListWrapper<RemoteConfig.Survey>(builder.getSurveysList())
}
