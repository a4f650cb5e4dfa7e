/*
 * Small builders for the unified analytics protobufs of an event: a fresh identifier, the current
 * time, a Date as Timestamp, the library that reports the event and the host app that sends it.
 */
package app.proto

import app.device.ApplicationInfo
import app.device.SdkLibraryInfo
import app.device.randomSafeLong
import app.util.TimestampUtils
import com.google.protobuf.Timestamp
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ApplicationInfo as AnalyticsApplicationInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import java.util.Date

/** A new identifier with a random id in the JavaScript-safe range. */
fun EventIdentifier.Builder.generate(): EventIdentifier = setEventId(Long.randomSafeLong()).build()

fun Timestamp.Builder.now(): Timestamp = TimestampUtils.buildTimestamp(this, System.currentTimeMillis())

fun Date.toTimestamp(): Timestamp = TimestampUtils.toTimestamp(time)

fun SdkLibraryInfo.toAnalyticsProto(): LibraryInfo =
    LibraryInfo.newBuilder()
        .setLibraryName(name)
        .setLibraryVersion(version)
        .setLibraryPlatform(platform)
        .build()

fun ApplicationInfo.toAnalyticsProto(): AnalyticsApplicationInfo =
    AnalyticsApplicationInfo.newBuilder()
        .setAppName(appName)
        .setAppVersion(versionString)
        .setVersionCode(versionCode.toInt())
        .setAppId(applicationId)
        .build()
