/*
 * Holds a screen view in the legacy DXA form, built from a protobuf ScreenviewInfo and the
 * ScreenViewKind it describes.
 */
package app.analytics2

import app.analytics2.CustomVariables.CustomVariable
import app.mapping.ScreenviewMapper
import app.util.TimestampUtils
import android.net.Uri
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import java.util.Date

data class DXAScreenView(
    val timestamp: Date,
    val screenNumber: Long,
    val screenName: String,
    val customVariables: List<CustomVariable>,
    val screenviewUri: Uri?,
    val source: ScreenViewKind,
) {
    /**
     * Start time, screen number and custom variables are read from the protobuf, but screen name
     * and URI are taken from source instead.
     */
    constructor(
        screenViewInfo: ScreenviewInfo,
        source: ScreenViewKind,
    ) : this(
        timestamp = TimestampUtils.toDate(screenViewInfo.screenStartTime),
        screenNumber = screenViewInfo.index.toLong(),
        screenName = source.screenName,
        customVariables = ScreenviewMapper.mapCustomVariables(screenViewInfo.customVariablesList),
        screenviewUri = source.uri,
        source = source,
    )

    /**
     * The Date is rebuilt from its epoch milliseconds and each variable duplicated; the URI and
     * screen fields are reused as they are.
     */
    fun deepCopy(): DXAScreenView =
        copy(
            timestamp = timestamp.let { Date(it.time) },
            customVariables = customVariables.map { it.duplicate() },
            source = source.copy(),
        )
}
