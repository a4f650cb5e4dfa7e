/*
 * Wraps a CollectionRule builder so a rule's name, URL pattern, sample rate and flags can be set,
 * lists can be added to it, and the whole can then be built into a RemoteConfig.CollectionRule.
 * Instances come only from create. Every call writes straight through to the one builder held, so
 * the wrapper keeps no state of its own.
 */
package com.solraren.proto.state.v1

/**
 * The private constructor forces callers through the companion factory; the builder reference is
 * stored, not copied, so changes made here are seen by anything else holding that builder.
 */
public class CollectionRuleDsl private constructor(
  private val builder: RemoteConfig.CollectionRule.CollectionRuleBuilder,
) {
  /**
   * Wraps an existing CollectionRule builder.
   */
  public companion object CollectionRuleDslFactory {
    public fun create(
      builder: RemoteConfig.CollectionRule.CollectionRuleBuilder,
    ): CollectionRuleDsl = CollectionRuleDsl(builder)
  }

  public fun build(): RemoteConfig.CollectionRule =
      builder.build()

  /**
   * Each read makes a new ListWrapper over the builder's current list, so nothing is cached here;
   * JvmSynthetic hides the getter from Java callers.
   */
  public val bodyAttributePaths: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getBodyAttributePathsList())

  public val customHeaders: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getCustomHeadersList())

  /**
   * Written as an extension so it reads as bodyAttributePaths.addAllBodyAttributePaths(paths)
   * inside the DSL; the receiver is never read, and the values go straight to the builder.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllBodyAttributePaths(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllBodyAttributePaths(values)
  }

  /**
   * Takes built CustomHeader messages, so each header is finished with CustomHeaderDsl before it
   * is passed here.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllCustomHeaders(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.CustomHeader>) {
    builder.addAllCustomHeaders(values)
  }

  @kotlin.jvm.JvmName("setUrlPattern")
  public fun setUrlPattern(`value`: kotlin.String) {
        builder.setUrlPattern(value)
  }

  @kotlin.jvm.JvmName("setCollectBody")
  public fun setCollectBody(`value`: kotlin.Boolean) {
        builder.setCollectBody(value)
  }

  @kotlin.jvm.JvmName("setCollectHeaders")
  public fun setCollectHeaders(`value`: kotlin.Boolean) {
        builder.setCollectHeaders(value)
  }

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }

  @kotlin.jvm.JvmName("setSampleRate")
  public fun setSampleRate(`value`: kotlin.Int) {
        builder.setSampleRate(value)
  }

  @kotlin.jvm.JvmName("setName")
  public fun setName(`value`: kotlin.String) {
        builder.setName(value)
  }
}
