/*
 * Tells whether a screen view belongs to the live PA session of a state.
 */
package sdk.session

import app.analytics2.ScreenView
import app.analytics2.SdkState

/**
 * True when the screen view was recorded in the session that the state holds now; a state
 * without a session matches nothing.
 */
fun matches(screenView: ScreenView, state: SdkState): Boolean {
    val sessionId = state.buildUserPayload()?.paEnvironment?.session?.sessionId ?: return false
    return screenView.metadata?.paEnvironment?.session?.sessionId == sessionId
}
