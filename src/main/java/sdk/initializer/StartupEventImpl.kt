/*
 * Builds and joins the SDK core once, from the application context. The state manager comes first
 * (loading the persisted state through its store); the event tracker, session tracker and batch
 * uploader then register with it as observers, so each of them follows every later state change.
 * Events go to storage through the queue that SdkInitializer hands to the config listener, and the
 * batch uploader reads them back from the same storage.
 */
package sdk.initializer

import android.content.Context
import app.analytics.EventTracker
import app.analytics.SessionTracker
import app.device.DeviceInfoProviderImpl
import app.device.NetworkInfoProvider
import app.events.api.EventQueue
import app.events.store.EventStorage
import app.upload.batch.BatchUploaderOrchestrator
import app.upload.batch.BatchUploaderService
import persistence.StateStore
import sdk.state.SdkStateManager
import tracking.ActivityTracking

internal class StartupEventImpl(
    context: Context,
    val liveActivityTracker: ActivityTracking.Tracker,
    storeProvider: EventStorage.Provider,
    deviceInfoFactory: DeviceInfoProviderImpl.FactoryImpl,
) : StartupEvent() {

    private val stateManager = SdkStateManager(StateStore.StateStoreProvider(context), deviceInfoFactory)

    private val eventTracker = EventTracker(stateManager, context)

    /** Keeps the open screen view; it registers itself with the state manager and the tracker. */
    private val sessionTracker = SessionTracker(stateManager, eventTracker)

    override val eventQueue: EventQueue = storeProvider.asEventQueue()

    /** Starts and stops its upload loop from the state callbacks it registers for. */
    private val batchUploader = BatchUploaderOrchestrator(
        BatchUploaderService(),
        storeProvider.asEventStore(),
        stateManager,
        NetworkInfoProvider(context),
    )

    override fun getStateManager(): SdkStateManager = stateManager

    override fun getEventTracker(): EventTracker = eventTracker
}
