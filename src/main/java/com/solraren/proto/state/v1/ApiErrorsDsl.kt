/*
 * Collects collection rule strings into a RemoteConfig.ApiErrors builder. The rules are read
 * through collectionRules, appended with collectionRules.addAllCollectionRules, and turned into a
 * message by build.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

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
  public fun com.google.protobuf.kotlin.DslList<RemoteConfig.CollectionRule, CollectionRulesProxy>.addAllCollectionRules(values: Iterable<RemoteConfig.CollectionRule>) {
    builder.addAllCollectionRules(values)
  }
  @JvmName("plusAssignCollectionRules") public operator fun com.google.protobuf.kotlin.DslList<RemoteConfig.CollectionRule, CollectionRulesProxy>.plusAssign(values: Iterable<RemoteConfig.CollectionRule>) = addAllCollectionRules(values)
  public class CollectionRulesProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val collectionRules: com.google.protobuf.kotlin.DslList<RemoteConfig.CollectionRule, CollectionRulesProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getCollectionRulesList())
}
