/*
 * Keeps a ScreenView only when its metadata and the persisted SDK state name the same user and
 * session: either project plus session number, or environment plus session id. A missing metadata
 * block, user or session gives null before any comparison. The last function turns custom
 * variables into a map keyed by name.
 */
package app.analytics2

import app.mapping.toAnyValue

import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos

// Filters that drop a ScreenView whose metadata no longer matches the persisted SDK state.

/**
 * Returns this [ScreenView] if its project session metadata matches the persisted [State.SdkState], otherwise returns `null`.
 */
fun ScreenView.keepIfMatchesSession(persistedState: State.SdkState): ScreenView? {
    val sessionMetadata = metadata?.dxaProject ?: return null
    val sessionContext = sessionMetadata.session ?: return null
    // hasUser and hasSession are checked because protobuf getters return default instances for
    // unset messages, which would otherwise be compared as real values.
    val userState = persistedState.takeIf { it.hasUser() }?.user ?: return null
    val sessionState = userState.takeIf { it.hasSession() }?.session ?: return null
    val matches =
        metadata?.javascriptCompatibleUserId == userState.userId &&
            sessionMetadata.projectId == userState.projectId &&
            sessionContext.sessionNumber == sessionState.sessionNumber
    return takeIf { matches }
}

/**
 * Returns this [ScreenView] if its environment metadata matches the persisted [State.SdkState], otherwise returns `null`.
 */
fun ScreenView.keepIfMatchesScreen(persistedState: State.SdkState): ScreenView? {
    val sessionMetadata = metadata?.paEnvironment ?: return null
    val sessionContext = sessionMetadata.session ?: return null
    val userState = persistedState.takeIf { it.hasUser() }?.user ?: return null
    val sessionState = userState.takeIf { it.hasSession() }?.session ?: return null
    val matches =
        metadata?.javascriptCompatibleUserId == userState.userId &&
            sessionMetadata.environmentId == userState.environmentId &&
            sessionContext.sessionId == userState.session.sessionId
    return takeIf { matches }
}

/**
 * distinctBy keeps the first variable of each name, so entries a=1 then a=2 yield only a to 1.
 */
fun List<UnifiedAnalyticsCommonProtos.ScreenCustomVariable>.toVariableMap(): Map<String, State.Value> =
    distinctBy { it.key }.associate { it.key to it.value.toAnyValue() }
