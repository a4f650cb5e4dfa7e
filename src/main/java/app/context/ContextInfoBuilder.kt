/*
 * Builds the context info of an event from the Android context and the SDK state: whether the app
 * is in the foreground, the screen's size in pixels, and the session properties kept in the state.
 */
package app.context

import android.content.Context
import androidx.lifecycle.Lifecycle
import app.analytics2.SdkState
import app.device.SafeProcessLifecycle
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.AppVisibilityState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ContextInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenDimensions
import java.util.Date

/**
 * The app counts as foregrounded once the process lifecycle is at least started. The timestamp is
 * the event's time; the state passed in is the one resolved for it.
 */
internal fun buildContextInfo(
    context: Context,
    sessionState: SdkState,
    timestamp: Date,
): ContextInfo {
    val metrics = context.resources.displayMetrics
    val visible = SafeProcessLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    return ContextInfo.newBuilder()
        .setAppVisibilityState(
            if (visible) AppVisibilityState.APP_VISIBILITY_FOREGROUNDED else AppVisibilityState.APP_VISIBILITY_BACKGROUNDED
        )
        .setScreenDimensions(ScreenDimensions.newBuilder().setWidth(metrics.widthPixels).setHeight(metrics.heightPixels))
        .putAllProperties(sessionState.eventProperties.mapValues { it.value.stringValue })
        .build()
}
