/*
 * Gathers the nativeOs, nativeSdkCsq, xpfFramework, xpfSdk and nativeSdkLegacy string lists for a
 * RemoteConfig.VersionConstraints message. Each list has a read property that wraps the builder's
 * current list in a ListWrapper, plus an addAll function declared on that wrapper type, so calls
 * read as nativeOs.addAllNativeOs(values). All writes land in one builder, and build returns the
 * finished message with every list in the order its values were added.
 */
@file:OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)

package com.solraren.proto.state.v1

/**
 * DSL wrapper around [RemoteConfig.VersionConstraints.Builder].
 */
public class VersionConstraintsDsl private constructor(
  private val builder: com.solraren.proto.state.v1.RemoteConfig.VersionConstraints.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.RemoteConfig.VersionConstraints.Builder):
        com.solraren.proto.state.v1.VersionConstraintsDsl = VersionConstraintsDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.RemoteConfig.VersionConstraints = builder.build()

  /**
   * The receiver only scopes the call, since values go directly to the builder. They are appended
   * to the end of the list, so adding the same entry twice keeps both copies; the other four
   * addAll functions behave the same way.
   */
  public fun com.google.protobuf.kotlin.DslList<String, NativeOsProxy>.addAllNativeOs(values: Iterable<String>) {
    builder.addAllNativeOs(values)
  }
  @JvmName("plusAssignNativeOs") public operator fun com.google.protobuf.kotlin.DslList<String, NativeOsProxy>.plusAssign(values: Iterable<String>) = addAllNativeOs(values)
  public class NativeOsProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val nativeOs: com.google.protobuf.kotlin.DslList<String, NativeOsProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getNativeOsList())

  public fun com.google.protobuf.kotlin.DslList<String, NativeSdkCsqProxy>.addAllNativeSdkCsq(values: Iterable<String>) {
    builder.addAllNativeSdkCsq(values)
  }
  @JvmName("plusAssignNativeSdkCsq") public operator fun com.google.protobuf.kotlin.DslList<String, NativeSdkCsqProxy>.plusAssign(values: Iterable<String>) = addAllNativeSdkCsq(values)
  public class NativeSdkCsqProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val nativeSdkCsq: com.google.protobuf.kotlin.DslList<String, NativeSdkCsqProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getNativeSdkCsqList())

  public fun com.google.protobuf.kotlin.DslList<String, XpfFrameworkProxy>.addAllXpfFramework(values: Iterable<String>) {
    builder.addAllXpfFramework(values)
  }
  @JvmName("plusAssignXpfFramework") public operator fun com.google.protobuf.kotlin.DslList<String, XpfFrameworkProxy>.plusAssign(values: Iterable<String>) = addAllXpfFramework(values)
  public class XpfFrameworkProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val xpfFramework: com.google.protobuf.kotlin.DslList<String, XpfFrameworkProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getXpfFrameworkList())

  public fun com.google.protobuf.kotlin.DslList<String, XpfSdkProxy>.addAllXpfSdk(values: Iterable<String>) {
    builder.addAllXpfSdk(values)
  }
  @JvmName("plusAssignXpfSdk") public operator fun com.google.protobuf.kotlin.DslList<String, XpfSdkProxy>.plusAssign(values: Iterable<String>) = addAllXpfSdk(values)
  public class XpfSdkProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val xpfSdk: com.google.protobuf.kotlin.DslList<String, XpfSdkProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getXpfSdkList())

  public fun com.google.protobuf.kotlin.DslList<String, NativeSdkLegacyProxy>.addAllNativeSdkLegacy(values: Iterable<String>) {
    builder.addAllNativeSdkLegacy(values)
  }
  @JvmName("plusAssignNativeSdkLegacy") public operator fun com.google.protobuf.kotlin.DslList<String, NativeSdkLegacyProxy>.plusAssign(values: Iterable<String>) = addAllNativeSdkLegacy(values)
  public class NativeSdkLegacyProxy private constructor() : com.google.protobuf.kotlin.DslProxy()

  public val nativeSdkLegacy: com.google.protobuf.kotlin.DslList<String, NativeSdkLegacyProxy>
    get() = com.google.protobuf.kotlin.DslList(builder.getNativeSdkLegacyList())
}
