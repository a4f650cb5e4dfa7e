/*
 * A party that takes part in the event pipeline once registered with EventTracker.registerSource:
 * SessionState asks it for the current screen view (createEvent) and hands it a preferred screen
 * view (handleEvent), whose non-null answer replaces that screen view. Both answer null by default.
 */
package app.analytics

import app.analytics2.ScreenView
import app.analytics2.SdkState
import app.device.SdkLibraryInfo
import java.util.Date

interface EventSink {
    suspend fun createEvent(
        sdkInfo: SdkLibraryInfo,
        state: SdkState,
        currentTime: Date,
    ): ScreenView? = null

    suspend fun handleEvent(
        event: ScreenView,
        sdkInfo: SdkLibraryInfo,
        state: SdkState,
        currentTime: Date,
    ): ScreenView? = null
}
