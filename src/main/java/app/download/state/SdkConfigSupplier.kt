/*
 * Singleton supplier that looks up the core state manager anew on every invocation.
 */
package app.download.state

import sdk.initializer.SdkInitializer
import sdk.state.SdkStateManager

internal object SdkConfigSupplier: () -> SdkStateManager {
    override fun invoke(): SdkStateManager {
        return SdkInitializer.core.getStateManager()
    }
}
