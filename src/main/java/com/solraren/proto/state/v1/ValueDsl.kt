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
  public var stringValue: String get() = builder.getStringValue(); @JvmName("stringValueValue") set(value) = setStringValue(value)
}

/**
 * Rebuilds this value from its own builder; the block may change fields of the copy only.
 */
public fun State.Value.copy(block: ValueDsl.() -> Unit): State.Value =
    ValueDsl.create(this.toBuilder()).apply(block).build()
