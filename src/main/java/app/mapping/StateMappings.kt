/*
 * Turns parts of the persisted SDK state into the unified analytics protobufs that events and batch
 * headers carry: the user, the session, property values and timestamps.
 */
package app.mapping

import app.device.randomSafeLong
import app.util.TimestampUtils
import com.google.protobuf.Timestamp
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ScreenCustomVariable
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.UserIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.UserInfo

/** A new identifier with a random id in the JavaScript-safe range. */
fun EventIdentifier.Builder.buildEventIdentifier(): EventIdentifier = setEventId(Long.randomSafeLong()).build()

fun Timestamp.Builder.buildTimestamp(millis: Long): Timestamp = TimestampUtils.buildTimestamp(this, millis)

fun Long.toTimestamp(): Timestamp = TimestampUtils.toTimestamp(this)

/** The session id as identifier, its number as index, and its start time. */
fun State.SdkSession.toSessionInfo(): SessionInfo =
    SessionInfo.newBuilder()
        .setId(EventIdentifier.newBuilder().setEventId(sessionId))
        .setIndex(sessionNumber.toInt())
        .setSessionStartTime(startTime)
        .build()

/** The numeric user id with the visitor id, and the identity once the user has one. */
fun State.SdkUser.toUserInfo(): UserInfo =
    UserInfo.newBuilder()
        .setUserIdentifier(UserIdentifier.newBuilder().setNumericId(userId).setStringId(visitorId))
        .apply { if (hasIdentity()) setUserId(identity) }
        .build()

fun Map<String, State.Value>.toSourceProperties(): Map<String, String> = mapValues { (_, value) -> value.stringValue }

fun Map<String, State.Value>.toCustomVariables(): List<ScreenCustomVariable> =
    map { (key, value) ->
        ScreenCustomVariable.newBuilder().setKey(key).setValue(Value.newBuilder().setString(value.stringValue)).build()
    }

/** A custom variable value of an event as the SDK's property value. */
fun Value.toAnyValue(): State.Value = State.Value.newBuilder().setStringValue(string).build()
