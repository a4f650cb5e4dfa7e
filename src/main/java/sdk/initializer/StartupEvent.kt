/*
 * The SDK core as SdkInitializer hands it out: the one state manager, the event tracker and the
 * queue that committed events are written into for upload.
 */
package sdk.initializer

import app.analytics.EventTracker
import app.events.api.EventQueue
import sdk.state.SdkStateManager

abstract class StartupEvent {
    abstract fun getStateManager(): SdkStateManager

    abstract fun getEventTracker(): EventTracker

    // Internal, like the queue type itself: only the SDK writes events into it.
    internal abstract val eventQueue: EventQueue
}
