/*
 * DSL wrapper over a State.SdkSession builder: the timestamp, counter and sequence setters each
 * write straight into the builder, and build returns the session with whatever has been set. Only
 * eventCount can also be read back, from the builder's current value.
 */
package com.solraren.proto.state.v1

import com.google.protobuf.Timestamp

public class SdkSessionDsl private constructor(
  private val builder: State.SdkSession.Builder,
) {
  public fun build(): State.SdkSession = builder.build()

  public companion object {
    @JvmName(name = "create")
    @PublishedApi
    internal fun create(builder: State.SdkSession.Builder): SdkSessionDsl = SdkSessionDsl(builder)
  }

  public fun setStartTime(value: Timestamp) {
    builder.setStartTime(value)
  }

  public fun setEndTime(value: Timestamp) {
    builder.setEndTime(value)
  }

  public fun setLastEventTime(value: Timestamp) {
    builder.setLastEventTime(value)
  }
  public var lastEventTime: Timestamp get() = builder.getLastEventTime(); @JvmName("lastEventTimeValue") set(value) = setLastEventTime(value)

  /**
   * The getter reads the builder's stored count, so eventCount += 1 reads the count and writes it
   * back one higher, for example turning 4 into 5.
   */
  public var eventCount: Long
    get() = builder.getEventCount()
    set(value) {
      builder.setEventCount(value)
  }

  public fun setPageCount(value: Long) {
    builder.setPageCount(value)
  }

  public fun setViewCount(value: Long) {
    builder.setViewCount(value)
  }

  public fun setCreatedAt(value: Timestamp) {
    builder.setCreatedAt(value)
  }

  public fun setSequence(value: Long) {
    builder.setSequence(value)
  }

  public var sessionNumber: Long
    get() = builder.getSessionNumber()
    set(value) {
      builder.setSessionNumber(value)
    }

  public var screenCount: Long
    get() = builder.getScreenCount()
    set(value) {
      builder.setScreenCount(value)
    }
}
