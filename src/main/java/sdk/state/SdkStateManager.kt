/*
 * Holds the SDK's runtime state in lock-guarded holders and routes every change through
 * mutateState. There, a block edits a copy of the live state, the result is swapped in and handed
 * to the state store to be saved, and the resulting Change is fanned out to registered observers.
 * At construction, two holders are seeded from a built-in default, and whatever the store loads is
 * then overlaid on them. Most public methods wrap one SdkState operation in mutateState and pass
 * their timestamp along. Readers get copies through getLiveState or copyLiveState, never the held
 * instance.
 */
package sdk.state

import persistence.StateStore
import app.analytics2.Environment
import app.analytics2.ScreenView
import app.analytics2.SdkState
import app.analytics2.SdkState.Change
import app.analytics2.SdkState.ServiceType
import app.analytics2.SessionSettings
import app.analytics2.toSdkMetadata
import app.device.DeviceInfoProviderImpl
import app.device.Logger
import app.device.LockedValue
import app.device.reportIfUpdated
import com.solraren.proto.state.v1.SessionReplayConfigDsl
import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.RemoteConfigDsl.RemoteConfigurationDsl
import com.solraren.proto.state.v1.ProjectConfigDsl
import com.solraren.proto.state.v1.ProjectConfigurationsDsl
import com.solraren.proto.state.v1.SdkStateDsl
import com.solraren.proto.state.v1.State
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.random.Random

/**
 * The store is fetched from its provider once, at construction. infoBuilder is only read for its
 * appInfoProvider when the initial state is built.
 */
class SdkStateManager(
    stateStoreServiceProvider: StateStore.StateStoreProvider,
    infoBuilder: DeviceInfoProviderImpl.FactoryImpl
) {

    /**
     * Built once, on first use, and shared by every call to defaultState(). It starts
     * CONFIGURATION_BASED, with a remote configuration at version -1. Its project config has
     * debug, recording and sample rate off, while the nested session-replay config has recording
     * on.
     */
    private val defaultStateLazy: State.SdkState by lazy {
        SdkStateDsl.create(State.SdkState.newBuilder()).apply {
            samplingRate = Random.nextDouble()
            status = State.SdkState.Status.CONFIGURATION_BASED
            remoteConfiguration = RemoteConfigurationDsl.create(RemoteConfig.RemoteConfiguration.newBuilder()).apply {
                version = -1L
                projectConfigurations = ProjectConfigurationsDsl.create(
                    RemoteConfig.RemoteConfiguration.ProjectConfigurations.newBuilder()
                ).apply {
                    addProjectConfig(ProjectConfigDsl.create(RemoteConfig.ProjectConfig.newBuilder()).apply {
                        debugEnabled = false
                        sampleRate = 0.0
                        retryCount = 100
                        recordingEnabled = false
                        batchSize = 1800000
                        featureToggle = true
                        sessionReplayConfig = SessionReplayConfigDsl.create(RemoteConfig.SessionReplayConfig.newBuilder()).apply {
                            recordingEnabled = true
                        }.build()
                    }.build())
                }.build()
            }.build()
        }.build()
    }

    private val stateStore = stateStoreServiceProvider.get()

    /**
     * Seeded with the default state. After construction, only loadPersistedState writes to it, so
     * addObserver reports it as the baseline next to the live state.
     */
    private val stateHolder = LockedValue(SdkState(defaultState(), infoBuilder.appInfoProvider))

    /**
     * The live state that every mutation goes through. It starts from a copy() of stateHolder's
     * value, and later writes to one holder are not applied to the other.
     */
    private val sdkStateHolder: LockedValue<SdkState> =
        LockedValue(stateHolder.read { it.copy() })

    private fun defaultState() = defaultStateLazy

    /**
     * Hands out a copy() rather than the held instance, so changes have to go through mutateState.
     */
    fun getLiveState(): SdkState =
        sdkStateHolder.read { it.copy() }

    /**
     * Runs after stateStore and both holders are set but before the observers set below is
     * initialized, so loadPersistedState must not reach mutateState or notifyObservers. The load
     * runs synchronously here, inside the constructor.
     */
    init {
        Logger.debug("SdkStateManager singleton initialization")
        Logger.debug("SdkStateManager: Attempting to load persisted state asynchronously to update initialState...")
        loadPersistedState()
    }

    /**
     * Reads effectiveConfig from a fresh copy of the live state, so each call sees the latest
     * completed mutation.
     */
    val paConfig: Environment get() = getLiveState().effectiveConfig

    /**
     * The PA environment of the live state, or null while PA tracks none.
     */
    fun getEnvironment(): Environment? = getLiveState().getEnvironment()

    /**
     * On a non-null load, only persistedState is copied into both holders; the rest of each state
     * stays as built from the default. A null result or any Exception is only logged and leaves
     * the defaults, so a bad store never fails construction.
     */
    private fun loadPersistedState() {
        try {
            val loaded = stateStore.load()
            if (loaded != null) {
                Logger.info("SdkStateManager: Successfully loaded persisted state from store for initialState.")
                val oldInitialState = stateHolder.read { it.persistedState }
                // update returns the second element of the pair, here the persisted state after
                // setting it, which the log line then compares with the old one.
                val newInitialState = stateHolder.update {
                    it.setPersistedState(loaded.persistedState)
                    it to it.persistedState
                }
                Logger.verbose("SdkStateManager: initialState updated from default ($oldInitialState) to loaded ($newInitialState).")

                // Needed because sdkStateHolder was seeded from stateHolder before this load and
                // does not follow its changes.
                sdkStateHolder.set {
                    it.setPersistedState(loaded.persistedState)
                    it
                }
                Logger.info("SdkStateManager: sdkState also updated to reflect loaded initialState.")
            } else {
                Logger.info("SdkStateManager: No persisted state found for initialState. It remains default.")
            }
        } catch (e: Exception) {
            Logger.error("SdkStateManager: Unexpected error loading state for initialState. It remains default.", e)
        }
    }

    /**
     * The set rejects a duplicate add. mutateState iterates a list snapshot, so observers added or
     * removed during a notification only take part from the next change.
     */
    private val observers = CopyOnWriteArraySet<SdkStateObserver>()

    /**
     * Only DXA and PA record a version. Any other type still goes through mutateState, so the
     * state is saved and a Change is built and reported, but observers get callbacks only for what
     * that Change flags.
     */
    fun startService(service: ServiceType, version: String, timestamp: Long) {
        Logger.debug("Starting service $service")
        mutateState(timestamp) {
            when (service) {
                ServiceType.DXA -> it.setDxaVersion(version, timestamp)
                ServiceType.PA -> it.setPaVersion(version, timestamp)
                else -> { /* no-op */ }
            }
        }
    }

    fun stopService(service: ServiceType, timestamp: Long) {
        Logger.debug("Stopping service $service")
        mutateState(timestamp) {
            when (service) {
                ServiceType.DXA -> it.clearDxaVersion(timestamp)
                ServiceType.PA -> it.clearPaVersion(timestamp)
                else -> { /* no-op */ }
            }
        }
    }

    fun updateWindowInfo(windowInfo: SessionSettings) {
        Logger.debug("SdkStateManager: updateWindowInfo called: $windowInfo")
        mutateState { it.setSessionSettings(windowInfo) }
    }

    fun addSessionProperties(eventProperties: Map<String, Any>, timestamp: Long) {
        mutateState(timestamp) { it.addEventProperties(eventProperties, timestamp) }
    }

    /**
     * A newly added observer at once receives one notification for the difference between
     * stateHolder's state and the live state. Re-adding an existing observer sends nothing.
     */
    fun addObserver(observer: SdkStateObserver) {
        if (observers.add(observer)) {
            Logger.verbose("SdkStateObserver ${observer.hashCode()} added. Observers count: ${observers.size}")

            val currentState = stateHolder.read { it.copy() }
            val liveState = sdkStateHolder.read {
                it.copy()
            }
            notifyObservers(listOf(observer), Change(currentState, liveState))
        }
    }

    fun autoActivateHierarchy(dataSourceId: Long, timestamp: Long = System.currentTimeMillis()) {
        Logger.verbose("Auto-activating unified core hierarchy")
        mutateState(timestamp) { it.startManualSession(dataSourceId, timestamp) }
    }

    fun endSession(timestamp: Long) {
        mutateState(timestamp) {
            it.endSession(timestamp)
        }
    }

    /**
     * Returns the post-mutation live state whether or not a session was created. null only means
     * the mutation block threw.
     */
    fun createSessionIfExpired(timestamp: Long): SdkState? {
        Logger.debug("SDKStateManager: createSessionIfExpired called.")
        return mutateState(timestamp) {
            it.createSessionIfExpired(timestamp)
        }?.current
    }

    /**
     * syncSessionState runs on the copy only, so the held state is not changed, saved or announced
     * to observers.
     */
    fun copyLiveState(timestamp: Long = System.currentTimeMillis()) = sdkStateHolder.read {
        val stateInstance = it.copy()
        stateInstance.syncSessionState(timestamp)
        stateInstance
    }

    /**
     * Returns whatever clearIfStopped reported inside the mutation. If the block throws, the
     * captured flag stays false.
     */
    fun deleteUser(timestamp: Long): Boolean {
        var sessionIdCleared = false
        mutateState(timestamp) { sessionIdCleared = it.clearIfStopped(timestamp) }
        return sessionIdCleared
    }

    fun disableCoreHierarchy(timestamp: Long = System.currentTimeMillis()) {
        Logger.verbose("Clearing dataSourceId")

        mutateState(timestamp) { it.clearManualSession(timestamp) }
    }

    /**
     * Same result rule as createSessionIfExpired: the result is non-null unless the mutation
     * threw.
     */
    fun extendOrCreateSession(timestamp: Long): SdkState? {
        Logger.debug("SDKStateManager: extendOrCreateSession called.")

        return mutateState(timestamp) {
            it.extendOrCreateSession(timestamp)
        }?.current
    }

    fun extendSession(timestamp: Long): SdkState? {
        Logger.debug("SDKStateManager: extendOrCreateSession called.")

        return mutateState(timestamp) {
            it.extendSessionIfActive(timestamp)
        }?.current
    }

    /**
     * Each callback kind goes to every observer before the next kind, in the fixed order below.
     * For example, a Change with both stopped and started channels makes every observer see
     * onChannelsStopped before any observer sees onChannelsStarted. An empty list returns at once.
     */
    private fun notifyObservers(observers: List<SdkStateObserver>, change: Change) {
        if (observers.isEmpty()) {
            return
        }

        if (change.previouslyTrackingChannels.isNotEmpty()) {
            observers.forEach { it.onPreviouslyTrackingChannelsChanged(this, change.previouslyTrackingChannels, change) }
        }

        if (change.becameOptedOut()) {
            observers.forEach { it.onOptedOut(this, change) }
        }

        if (change.hasInAppChange()) {
            observers.forEach { it.onInAppChanged(this, change) }
        }

        if (change.hasConfigChange()) {
            observers.forEach { it.onConfigChanged(this, change) }
        }

        if (change.stoppedChannels.isNotEmpty()) {
            observers.forEach { it.onChannelsStopped(this, change.stoppedChannels, change) }
        }

        if (change.startedChannels.isNotEmpty()) {
            observers.forEach { it.onChannelsStarted(this, change.startedChannels, change) }
        }

        if (change.trackedChannels.isNotEmpty()) {
            observers.forEach { it.onChannelsTracked(this, change.trackedChannels, change) }
        }

        if (change.hasUserIdChange()) {
            observers.forEach { it.onUserIdChanged(this, change) }
        }

        if (change.hasIdentityChange()) {
            observers.forEach { it.onIdentityChanged(this, change) }
        }

        if (change.hasSessionChange()) {
            observers.forEach { it.onSessionChanged(this, change) }
        }

        if (change.hasScreenViewChange()) {
            observers.forEach { it.onScreenViewChanged(this, change) }
        }

        if (change.hasUserChange()) {
            observers.forEach {
                it.onUserChanged(
                    this,
                    change,
                    change.current.toSdkMetadata()
                )
            }
        }

        if (change.hasSessionSettingsChange()) {
            observers.forEach { it.onSessionSettingsChanged(this, change) }
        }

    }

    fun identify(identity: String, timestamp: Long) {
        Logger.debug("SDKStateManager: identify called with identity '$identity'")
        mutateState(timestamp) { it.identify(identity, timestamp) }
    }

    // Applies the block to a copy of the live state, persists it and notifies observers of the change.
    fun mutateState(
        timestamp: Long = System.currentTimeMillis(),
        block: (SdkState) -> Unit
    ): Change? {
        // update keeps the pair's first element as the new held value and returns the second. The
        // block runs on a copy, so a throw leaves the held instance untouched by it. The error is
        // logged and null is returned, with no save or notification.
        val change = try {
            sdkStateHolder.update {
                val old = it.copy()
                val new = it.copy().apply(block)
                // The Change gets its own copy of new, separate from the instance that is now
                // held.
                new to Change(old, new.copy(), timestamp)
            }
        } catch (e: Throwable) {
            Logger.error("SdkStateManager: Exception during state mutation block.", e)
            return null
        }

        // A save failure is only logged. The in-memory state has already been replaced, and
        // observers are still notified.
        try {
            stateStore.save(change.current)
        } catch (e: Throwable) {
            Logger.error("SdkStateManager: Failed to schedule SDK state persistence. Continuing with in-memory state.", e)
        }

        val listeners = observers.toList()
        notifyObservers(listeners, change)
        // Runs after all observers have returned, on every mutation whose block did not throw.
        change.reportIfUpdated()
        return change
    }

    /**
     * result is set inside the block. It stays false if recordScreenView returned false or the
     * mutation threw.
     */
    fun trackScreenView(screenView: ScreenView, timestamp: Long): Boolean {
        Logger.info("SDKStateManager: recordScreenView called.")
        var result = false
        mutateState(timestamp) { state ->
            result = state.recordScreenView(screenView, timestamp)
        }
        return result
    }

    fun setPageName(name: String, timestamp: Long) {
        mutateState(timestamp) { it.setScreenName(name, timestamp) }
    }

    fun resetIdentity(timestamp: Long) {
        Logger.info("SDKStateManager: resetIdentity called")
        mutateState(timestamp) { it.resetIdentity(timestamp) }
    }

    fun startManualSession(config: Environment, timestamp: Long) {
        Logger.debug("Applying local PA config")
        mutateState(timestamp) { it.setLocalPaConfig(config, timestamp) }
    }

    /**
     * Goes through mutateState like every other change, so a new remote config is saved and
     * observers receive onConfigChanged whenever the resulting Change reports hasConfigChange.
     */
    fun updateRemoteConfig(
        remoteConfig: RemoteConfig.RemoteConfiguration,
        eTag: String? = null,
        configVer: Long = SdkState.defaultConfigVersion(),
        timestamp: Long = System.currentTimeMillis()
    ) {
        Logger.debug("Applying remote config")
        mutateState(timestamp) { it.updateRemoteConfig(remoteConfig, eTag, configVer, timestamp) }
    }

    fun markRemoteConfigUpToDate(configVer: Long = SdkState.defaultConfigVersion(), timestamp: Long = System.currentTimeMillis()) {
        Logger.debug("Marking remote config as already up to date")
        mutateState(timestamp) { it.updateRemoteConfigMetadata(configVer, timestamp) }
    }
}
