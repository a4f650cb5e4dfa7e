/*
 * Builds the startup state by passing an empty state through the preferences migration and then
 * the heap migration. It reports no state when nothing changed the empty baseline.
 */
package app.state

import android.content.Context
import app.analytics2.SdkState
import app.device.DeviceInfoProviderImpl
import app.device.Logger
import com.solraren.proto.state.v1.SdkStateDsl
import com.solraren.proto.state.v1.State

internal class InitialStateLoader(private val context: Context) {
    /**
     * Lazy, so the app info factory is only created when a migrated state is actually returned.
     */
    private val legacyStore = lazy { LegacyHeapStore(context) }
    private val deviceInfoFactory = lazy { DeviceInfoProviderImpl.FactoryImpl(context) }

    /**
     * Loads the initial state from the legacy sources:
     * 1. Legacy Preferences: Contains opt-out status and user/session data
     * 2. Legacy Heap: Provides supplementary state information
     *
     * Migration order: prefs opt-out -> prefs user/session -> heap.
     *
     * @return A [SdkState] containing the State payload and app info provider,
     *         or null if no legacy state is found
     */
    fun loadInitialState(): SdkState? {
        // An empty baseline, kept so the result can be compared against it afterwards.
        val defaultState = SdkStateDsl.create(State.SdkState.newBuilder()).build()
        val stateAfterPrefs = LegacyPrefsMigration.migrateAll(defaultState, context)
        val finalState =
            LegacyHeapMigration.migrateHeapState(stateAfterPrefs, legacyStore.value, context)
        // Protobuf messages compare by value, so any migrated field that differs from its default
        // makes this false.
        if (finalState == defaultState) {
            // No legacy state was found
            return null
        }

        Logger.debug("DXA Migration Initial state loaded with migrations applied $finalState")
        return SdkState(finalState, deviceInfoFactory.value.appInfoProvider)
    }
}
