/*
 * Wraps a State.Value builder whose only writable field here is the string value; callers set it
 * with setStringValue and then call build to obtain the message.
 */
package com.solraren.proto.state.v1

/**
 * DSL wrapper around [State.Value.Builder].
 */
public class ValueDsl private constructor(
  private val builder: State.Value.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: State.Value.Builder): com.solraren.proto.state.v1.ValueDsl =
        ValueDsl(builder)
  }

  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): State.Value = builder.build()

  public fun setStringValue(`value`: String) {
    builder.setStringValue(value)
  }
}
