/*
 * Gathers the nativeOs, nativeSdkCsq, xpfFramework, xpfSdk and nativeSdkLegacy string lists for a
 * RemoteConfig.VersionConstraints message. Each list has a read property that wraps the builder's
 * current list in a ListWrapper, plus an addAll function declared on that wrapper type, so calls
 * read as nativeOs.addAllNativeOs(values). All writes land in one builder, and build returns the
 * finished message with every list in the order its values were added.
 */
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
  public fun ProtoCollections.ListWrapper<String>.addAllNativeOs(values: Iterable<String>) {
    builder.addAllNativeOs(values)
  }

  public val nativeOs: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getNativeOsList())

  public fun ProtoCollections.ListWrapper<String>.addAllNativeSdkCsq(values: Iterable<String>) {
    builder.addAllNativeSdkCsq(values)
  }

  public val nativeSdkCsq: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getNativeSdkCsqList())

  public fun ProtoCollections.ListWrapper<String>.addAllXpfFramework(values: Iterable<String>) {
    builder.addAllXpfFramework(values)
  }

  public val xpfFramework: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getXpfFrameworkList())

  public fun ProtoCollections.ListWrapper<String>.addAllXpfSdk(values: Iterable<String>) {
    builder.addAllXpfSdk(values)
  }

  public val xpfSdk: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getXpfSdkList())

  public fun ProtoCollections.ListWrapper<String>.addAllNativeSdkLegacy(values: Iterable<String>) {
    builder.addAllNativeSdkLegacy(values)
  }

  public val nativeSdkLegacy: ProtoCollections.ListWrapper<String>
    get() = ProtoCollections.ListWrapper<String>(builder.getNativeSdkLegacyList())
}
