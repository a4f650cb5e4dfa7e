/*
 * Converts SDK-side values into the unified analytics protos the event tracker attaches: library
 * info as the LibraryInfo message, and sanitized string properties as a map of Value messages.
 */
package converters

import app.device.SdkLibraryInfo
import app.proto.toAnalyticsProto
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value

internal fun SdkLibraryInfo.describe(): LibraryInfo = toAnalyticsProto()

/**
 * Keys and their order stay the same; each string becomes a Value carrying it.
 */
internal fun Map<String, String>.toProto(): Map<String, Value> =
    mapValues { Value.newBuilder().setString(it.value).build() }
