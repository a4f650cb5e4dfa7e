/*
 * Wraps a MaskingRulesFullMasking builder that carries three string lists (apps, flutter plugins
 * and SDKs) and builds them into a RemoteConfig.MaskingRulesFullMasking. Each list property
 * returns a fresh ListWrapper over the builder's current list. The matching addAll extension
 * appends to the builder directly, so the two are used together, as in sdks.addAllSdks(names).
 */
package com.solraren.proto.state.v1

public class MaskingRulesFullMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesFullMasking.MaskingRulesFullMaskingBuilder,
) {
  /**
   * Wraps an existing MaskingRulesFullMasking builder.
   */
  public companion object MaskingRulesFullMaskingDslFactory {
    public fun create(
      builder: RemoteConfig.MaskingRulesFullMasking.MaskingRulesFullMaskingBuilder,
    ): MaskingRulesFullMaskingDsl = MaskingRulesFullMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesFullMasking =
      builder.build()

  /**
   * JvmSynthetic hides this from Java; a new wrapper is made on every read.
   */
  public val apps: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getAppList())

  public val flutterPlugins: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getFlutterPluginList())

  public val sdks: com.solraren.proto.state.v1.ProtoCollections.ListWrapper
    @JvmSynthetic
    get() = com.solraren.proto.state.v1.ProtoCollections.ListWrapper(builder.getSdkList())

  /**
   * The ListWrapper receiver only scopes the call and is never read, so the values reach the apps
   * list even when this is called on the wrapper for another list.
   */
  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllFlutterPlugins(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllFlutterPlugins(values)
  }

  public fun com.solraren.proto.state.v1.ProtoCollections.ListWrapper.addAllSdks(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllSdks(values)
  }
}
