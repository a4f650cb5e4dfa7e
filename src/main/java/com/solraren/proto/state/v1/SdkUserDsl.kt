/*
 * Wraps a State.SdkUser builder so Kotlin code can fill the message through properties and setter
 * calls, then call build to get the finished message. An instance exists only through the internal
 * create factory, and every member reads or writes that one builder, so the values set before
 * build are exactly what the message holds. Session timing, the session count, the nested session
 * message and the ids are read-write properties. The four flags are read-only here, and the
 * last-seen time and SDK version can only be written through setters.
 */
package com.solraren.proto.state.v1

import com.google.protobuf.Timestamp

/**
 * DSL wrapper around [State.SdkUser.Builder].
 */
public class SdkUserDsl private constructor(
  private val builder: com.solraren.proto.state.v1.State.SdkUser.Builder
) {
  public companion object {
    @JvmSynthetic
    @Suppress("NO_ACTUAL_FOR_EXPECT")
    internal fun create(builder: com.solraren.proto.state.v1.State.SdkUser.Builder):
        com.solraren.proto.state.v1.SdkUserDsl = SdkUserDsl(builder)
  }

  /**
   * Hidden from Java by JvmSynthetic; each call returns a new immutable message, so writes made
   * afterwards do not change messages already built.
   */
  @JvmSynthetic
  @Suppress("NO_ACTUAL_FOR_EXPECT")
  public fun build(): com.solraren.proto.state.v1.State.SdkUser = builder.build()

  public fun clear() {
    builder.clear()
  }

  public var sessionStartMillis: Long
    @JvmName("getSessionStartMillis")
    get() = builder.getSessionStartMillis()
    @JvmName("setSessionStartMillis")
    set(value) {
      builder.setSessionStartMillis(value)
    }

  public var sessionLastSeenMillis: Long
    @JvmName("getSessionLastSeenMillis")
    get() = builder.getSessionLastSeenMillis()
    @JvmName("setSessionLastSeenMillis")
    set(value) {
      builder.setSessionLastSeenMillis(value)
    }

  public var sessionCount: Long
    @JvmName("getSessionCount")
    get() = builder.getSessionCount()
    @JvmName("setSessionCount")
    set(value) {
      builder.setSessionCount(value)
    }

  public var session: State.SdkSession
    @JvmName("getSession")
    get() = builder.getSession()
    @JvmName("setSession")
    set(value) {
      builder.setSession(value)
    }

  public var environmentId: Long
    @JvmName("getEnvironmentId")
    get() = builder.getEnvironmentId()
    @JvmName("setEnvironmentId")
    set(value) {
      builder.setEnvironmentId(value)
    }

  public var identity: String
    @JvmName("getIdentity")
    get() = builder.getIdentity()
    @JvmName("setIdentity")
    set(value) {
      builder.setIdentity(value)
    }

  public var userId: Long
    @JvmName("getUserId")
    get() = builder.getUserId()
    @JvmName("setUserId")
    set(value) {
      builder.setUserId(value)
    }

  public var visitorId: String
    @JvmName("getVisitorId")
    get() = builder.getVisitorId()
    @JvmName("setVisitorId")
    set(value) {
      builder.setVisitorId(value)
    }

  /**
   * JvmName keeps the Java getter as getIsFirstVisit, rather than the isFirstVisit Kotlin would
   * emit for a property whose name starts with is; the same holds for the three flags below.
   */
  public val isFirstVisit: Boolean
    @JvmName("getIsFirstVisit")
    get() = builder.getIsFirstVisit()

  public val isReturningUser: Boolean
    @JvmName("getIsReturningUser")
    get() = builder.getIsReturningUser()

  public val isOptedOut: Boolean
    @JvmName("getIsOptedOut")
    get() = builder.getIsOptedOut()

  public val isDebugMode: Boolean
    @JvmName("getIsDebugMode")
    get() = builder.getIsDebugMode()

  public fun setLastSeenTime(`value`: Timestamp) {
    builder.setLastSeenTime(value)
  }
  public var lastSeenTime: Timestamp get() = builder.getLastSeenTime(); @JvmName("lastSeenTimeValue") set(value) = setLastSeenTime(value)

  public fun setSdkVersion(`value`: String) {
    builder.setSdkVersion(value)
  }
}
