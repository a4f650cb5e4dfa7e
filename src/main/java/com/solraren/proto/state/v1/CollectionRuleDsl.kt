/*
 * Wraps a CollectionRule builder so a rule's name, URL pattern, sample rate and flags can be set,
 * lists can be added to it, and the whole can then be built into a RemoteConfig.CollectionRule.
 * Instances come only from create. Every call writes straight through to the one builder held, so
 * the wrapper keeps no state of its own.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

/**
 * The private constructor forces callers through the companion factory; the builder reference is
 * stored, not copied, so changes made here are seen by anything else holding that builder.
 */
public class CollectionRuleDsl private constructor(
  private val builder: RemoteConfig.CollectionRule.Builder,
) {
  /**
   * Wraps an existing CollectionRule builder.
   */
  public companion object CollectionRuleDslFactory {
    public val factory: CollectionRuleDslFactory get() = this

    public fun create(
      builder: RemoteConfig.CollectionRule.Builder,
    ): CollectionRuleDsl = CollectionRuleDsl(builder)
  }

  public fun build(): RemoteConfig.CollectionRule =
      builder.build()

  /**
   * Each read makes a new ListWrapper over the builder's current list, so nothing is cached here;
   * JvmSynthetic hides the getter from Java callers.
   */
  public val bodyAttributePaths: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath, BodyAttributePathsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getBodyAttributePathsList())

  public val customHeaders: com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.CustomHeader, CustomHeadersProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getCustomHeadersList())

  /**
   * Written as an extension so it reads as bodyAttributePaths.addAllBodyAttributePaths(paths)
   * inside the DSL; the receiver is never read, and the values go straight to the builder.
   */
  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath, BodyAttributePathsProxy>.addAllBodyAttributePaths(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath>) {
      builder.addAllBodyAttributePaths(values)
  }
  @JvmName("plusAssignBodyAttributePaths") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath, BodyAttributePathsProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath>) = addAllBodyAttributePaths(values)
  public class BodyAttributePathsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  /**
   * Takes built CustomHeader messages, so each header is finished with CustomHeaderDsl before it
   * is passed here.
   */
  public fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.CustomHeader, CustomHeadersProxy>.addAllCustomHeaders(`values`: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.CustomHeader>) {
    builder.addAllCustomHeaders(values)
  }
  @JvmName("plusAssignCustomHeaders") public operator fun com.google.protobuf.kotlin.DslList<com.solraren.proto.state.v1.RemoteConfig.CustomHeader, CustomHeadersProxy>.plusAssign(values: kotlin.collections.Iterable<com.solraren.proto.state.v1.RemoteConfig.CustomHeader>) = addAllCustomHeaders(values)
  public class CustomHeadersProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  @kotlin.jvm.JvmName("setUrlPattern")
  public fun setUrlPattern(`value`: kotlin.String) {
        builder.setUrlPattern(value)
  }
  public var urlPattern: kotlin.String get() = builder.getUrlPattern(); @JvmName("urlPatternValue") set(value) = setUrlPattern(value)

  @kotlin.jvm.JvmName("setCollectBody")
  public fun setCollectBody(`value`: kotlin.Boolean) {
        builder.setCollectBody(value)
  }
  public var collectBody: kotlin.Boolean get() = builder.getCollectBody(); @JvmName("collectBodyValue") set(value) = setCollectBody(value)

  @kotlin.jvm.JvmName("setCollectHeaders")
  public fun setCollectHeaders(`value`: kotlin.Boolean) {
        builder.setCollectHeaders(value)
  }
  public var collectHeaders: kotlin.Boolean get() = builder.getCollectHeaders(); @JvmName("collectHeadersValue") set(value) = setCollectHeaders(value)

  @kotlin.jvm.JvmName("setEnabled")
  public fun setEnabled(`value`: kotlin.Boolean) {
        builder.setEnabled(value)
  }
  public var enabled: kotlin.Boolean get() = builder.getEnabled(); @JvmName("enabledValue") set(value) = setEnabled(value)

  @kotlin.jvm.JvmName("setSampleRate")
  public fun setSampleRate(`value`: kotlin.Int) {
        builder.setSampleRate(value)
  }
  public var sampleRate: kotlin.Int get() = builder.getSampleRate(); @JvmName("sampleRateValue") set(value) = setSampleRate(value)

  @kotlin.jvm.JvmName("setName")
  public fun setName(`value`: kotlin.String) {
        builder.setName(value)
  }
  public var name: kotlin.String get() = builder.getName(); @JvmName("nameValue") set(value) = setName(value)
}
