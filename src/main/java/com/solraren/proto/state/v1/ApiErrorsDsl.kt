/*
 * Collects collection rule strings into a RemoteConfig.ApiErrors builder. The rules are read
 * through collectionRules, appended with collectionRules.addAllCollectionRules, and turned into a
 * message by build.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.ApiErrors.Builder].
 */
public class ApiErrorsDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.ApiErrors.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.ApiErrors.Builder):
        com.solraren.proto.state.v1.ApiErrorsDsl = ApiErrorsDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.ApiErrors = builder.build()

  /**
   * Each call appends after the existing rules, so calling it twice with the same rule stores that
   * rule twice.
   */
  public fun ProtoCollections.ListWrapper<String>.addAllCollectionRules(values: Iterable<String>) {
    builder.addAllCollectionRules(values)
  }

  public val collectionRules: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getCollectionRulesList())
}
