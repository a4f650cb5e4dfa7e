/*
 * Wraps a MaskingRulesFullMasking builder that carries three string lists (apps, flutter plugins
 * and SDKs) and builds them into a RemoteConfig.MaskingRulesFullMasking. Each list property
 * returns a fresh ListWrapper over the builder's current list. The matching addAll extension
 * appends to the builder directly, so the two are used together, as in sdks.addAllSdks(names).
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

public class MaskingRulesFullMaskingDsl private constructor(
  private val builder: RemoteConfig.MaskingRulesFullMasking.Builder,
) {
  /**
   * Wraps an existing MaskingRulesFullMasking builder.
   */
  public companion object MaskingRulesFullMaskingDslFactory {
    public val factory: MaskingRulesFullMaskingDslFactory get() = this

    public fun create(
      builder: RemoteConfig.MaskingRulesFullMasking.Builder,
    ): MaskingRulesFullMaskingDsl = MaskingRulesFullMaskingDsl(builder)
  }

  public fun build(): RemoteConfig.MaskingRulesFullMasking =
      builder.build()

  /**
   * JvmSynthetic hides this from Java; a new wrapper is made on every read.
   */
  public val apps: com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getAppsList())

  public val flutterPlugins: com.google.protobuf.kotlin.DslList<kotlin.String, FlutterPluginsProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getFlutterPluginsList())

  public val sdks: com.google.protobuf.kotlin.DslList<kotlin.String, SdksProxy>
    @JvmSynthetic
    get() = com.google.protobuf.kotlin.DslList(builder.getSdksList())

  /**
   * The receiver only scopes the call and is never read; its proxy type ties it to the apps list,
   * so it cannot be called on the wrapper of another list.
   */
  public fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.addAllApps(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllApps(values)
  }
  @JvmName("plusAssignApps") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, AppsProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllApps(values)
  public class AppsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public fun com.google.protobuf.kotlin.DslList<kotlin.String, FlutterPluginsProxy>.addAllFlutterPlugins(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllFlutterPlugins(values)
  }
  @JvmName("plusAssignFlutterPlugins") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, FlutterPluginsProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllFlutterPlugins(values)
  public class FlutterPluginsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public fun com.google.protobuf.kotlin.DslList<kotlin.String, SdksProxy>.addAllSdks(`values`: kotlin.collections.Iterable<kotlin.String>) {
      builder.addAllSdks(values)
  }
  @JvmName("plusAssignSdks") public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, SdksProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) = addAllSdks(values)
  public class SdksProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
}
