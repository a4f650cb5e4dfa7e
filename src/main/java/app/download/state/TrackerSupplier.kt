/*
 * Singleton supplier that looks up the core event tracker anew on every invocation.
 */
package app.download.state

import app.analytics.EventTracker
import sdk.initializer.SdkInitializer

internal object TrackerSupplier: () -> EventTracker {
    override fun invoke(): EventTracker {
        return SdkInitializer.core.getEventTracker()
    }
}
