/*
 * Wraps a CustomHeader builder so a header's name, value and required flag can be set and built
 * into a RemoteConfig.CustomHeader. Instances come only from create, and each setter forwards to
 * that single builder. The built headers are what CollectionRuleDsl.addAllCustomHeaders takes.
 */
package com.solraren.proto.state.v1

public class CustomHeaderDsl private constructor(
  private val builder: RemoteConfig.CustomHeader.Builder,
) {
  /**
   * Wraps an existing CustomHeader builder.
   */
  public companion object CustomHeaderDslFactory {
    public val factory: CustomHeaderDslFactory get() = this

    public fun create(
      builder: RemoteConfig.CustomHeader.Builder,
    ): CustomHeaderDsl = CustomHeaderDsl(builder)
  }

  public fun build(): RemoteConfig.CustomHeader =
      builder.build()

  @kotlin.jvm.JvmName("setRequired")
  public fun setRequired(`value`: kotlin.Boolean) {
        builder.setRequired(value)
  }
  public var required: kotlin.Boolean get() = builder.getRequired(); @JvmName("requiredValue") set(value) = setRequired(value)

  @kotlin.jvm.JvmName("setName")
  public fun setName(`value`: kotlin.String) {
        builder.setName(value)
  }
  public var name: kotlin.String get() = builder.getName(); @JvmName("nameValue") set(value) = setName(value)

  @kotlin.jvm.JvmName("setValue")
  public fun setValue(`value`: kotlin.String) {
        builder.setValue(value)
  }
  public var value: kotlin.String get() = builder.getValue(); @JvmName("valueValue") set(value) = setValue(value)
}
