/*
 * Exposes the SDK's public recording API and reacts to the state manager's transitions by queueing
 * work on two executors: persistence work (creating users, storing messages, pruning, user and
 * identity tasks) on one, and notifications to registered sources and trackers (pageviews, session
 * starts, recording start and stop) on the other. Services are built lazily from their providers,
 * but the init block touches the state manager and tracker, so both exist once construction ends.
 * A shared flag, set only on state transitions, decides whether incoming events are stored.
 * startRecording validates the environment, applies entitlement limits, starts the session and
 * service, starts uploading and registers lifecycle listeners; stopRecording undoes the last part.
 */
package app.download.state

import analytics.converters.MessageMapper
import android.net.Uri
import api.ActivityInfo
import lifecycle.AppStateListener
import api.HeapApi
import app.analytics.EventSink
import app.analytics.EventTracker
import app.analytics.sanitizeProperties
import app.analytics2.ScreenView
import app.analytics2.AutocapturedScreenViewProperties
import app.analytics2.ScreenViewKind
import app.analytics2.SdkMetadata
import app.analytics2.SdkState
import app.analytics2.SdkState.ServiceType
import app.analytics2.SdkState.Change as StateChange
import app.analytics2.SdkState.TrackingState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import conversion.toPageviewInfo
import conversion.toProtoOptions
import conversion.toSdkLibraryInfo
import conversion.toSessionInfo
import entitlement.EntitlementService
import events.PageviewBuilder
import app.analytics.PageviewState
import features.EntitlementFeature
import io.heap.core.Options
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.api.plugin.contract.Source
import io.heap.core.common.proto.CommonProtos.PageviewInfo
import io.heap.core.common.proto.TrackProtos.Message
import app.device.SdkLibraryInfo
import lifecycle.ActivityMonitor
import lifecycle.AppStateMonitor
import app.device.Logger
import pageview.PageviewProperties
import pageview.PageviewResult
import pageview.PageviewSource
import recording.LogSink
import recording.RecordingHeapApi
import reporting.SessionReporter
import resources.ResourceLookupService
import sdk.state.SdkStateManager
import sdk.state.SdkStateObserver
import settings.ConfigStore
import sources.SessionFacade
import storage.DataStorePruneService
import storage.DataStoreSdkOperations
import app.events.api.DataStoreUploaderOperations
import storage.DataUploaderService
import storage.InfoBuilder
import upload.DataStoreUploadService
import telemetry.TelemetryClient
import tracking.EventBuilder
import tracking.findPageview
import tracking.toPageviewMetadata
import util.SerialExecutor
import sdk.time.toDate
import util.toPropertyValues
import java.net.URI
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Public entry point and state observer; it also consumes tracker events and acts as an event
 * source. Each default SerialExecutor is created per facade, so source callbacks and persistence
 * writes run on separate queues unless the caller passes shared ones.
 */
class SdkFacade(
    dataStorePruneServiceProvider: DataStorePruneService.Provider,
    dataStoreSdkOperationsProvider: DataStoreSdkOperations.Provider,
    dataStoreUploaderOperationsProvider: DataStoreUploaderOperations.Provider,
    infoBuilderProvider: InfoBuilder.Provider,
    private val dataUploaderServiceProvider: DataUploaderService.Provider,
    uploadCoordinatorServiceProvider: DataStoreUploadService.UploadCoordinatorServiceProvider,
    private val sourceCallbacksExecutor: SerialExecutor = SerialExecutor(),
    private val persistenceExecutor: SerialExecutor = SerialExecutor(),
    entitlementServiceProvider: EntitlementService.Provider,
    private val resourceLookupServiceProvider: ResourceLookupService.Provider
) : HeapApi, RecordingHeapApi, SdkStateObserver, EventTracker.EventConsumer, EventSink {

    /**
     * Each service is created from its provider on first use, so a service never touched by a code
     * path is never built.
     */
    private val dataStorePruneService by lazy(DataStorePruneServiceInit(dataStorePruneServiceProvider))
    private val dataStoreSdkOperations by lazy(DataStoreSdkOperationsInit(dataStoreSdkOperationsProvider))
    private val dataStoreUploaderOperations by lazy(DataStoreUploaderOperationsInit(dataStoreUploaderOperationsProvider))
    private val infoBuilder by lazy(InfoBuilderInit(infoBuilderProvider))
    private val uploadCoordinatorService by lazy(ComponentSupplier(uploadCoordinatorServiceProvider))
    private val entitlementService by lazy(EntitlementServiceInit(entitlementServiceProvider))

    /**
     * The tasks queued on the persistence executor write to the store through this.
     */
    internal fun accessSdkOperations(): DataStoreSdkOperations = dataStoreSdkOperations

    /**
     * Although lazy, this is forced during construction by the init block below, as is the
     * tracker.
     */
    val stateManager: SdkStateManager by lazy(SdkConfigSupplier)
    val tracker: EventTracker by lazy(TrackerSupplier)
    val sessionFacade: SessionFacade by lazy { SessionFacade(sourceCallbacksExecutor) }

    /**
     * An object with no overrides, so every call goes to LogSink's default members;
     * getTrackerListener always returns this one instance.
     */
    private val noopLogSink = object : LogSink {}

    /**
     * Holds every PageviewResult that trackPageview produced, so buildPageviewAsync can later find
     * one by its screen view spec.
     */
    private val eventBuilder = EventBuilder()
    /**
     * Registered by startRecording and removed by stopRecording, so it only fires while recording
     * is active.
     */
    private val appStateListener = object : AppStateListener {
        override fun onAppStateChanged(state: AppStateMonitor.AppState) {
            // The time is taken here, before queueing, so sources see when the transition happened
            // rather than when the executor reached the task.
            val currentTime = Date()
            // toList copies the current sources, so a source registered after this point does not
            // join the queued task.
            val sources = sessionFacade.getSources().values.toList()
            val trackers = sessionFacade.getTrackers()

            when (state) {
                AppStateMonitor.AppState.VISIBILITY_STATE_APP_FOREGROUND ->
                    sourceCallbacksExecutor.execute(AppForegroundAction(sources, trackers, currentTime))
                AppStateMonitor.AppState.VISIBILITY_STATE_APP_BACKGROUND ->
                    sourceCallbacksExecutor.execute(AppBackgroundAction(sources, trackers, currentTime))
                else -> Logger.debug("SDK encountered an unknown app state.")
            }
        }
    }

    /**
     * Snapshots sources, trackers and the time on the calling thread, then fans the activity out
     * to them on the source callbacks executor.
     */
    private val activityListener = object : ActivityMonitor.ActivityListener {
        override fun onActivity(activity: ActivityInfo) {
            val sources = sessionFacade.getSources().values.toList()
            val trackers = sessionFacade.getTrackers()
            val currentTime = Date()
            sourceCallbacksExecutor.execute(ActivityForegroundAction(sources, trackers, activity, currentTime))
        }
    }

    /**
     * Starts true and is flipped by getAndSet, so only the first session start in this facade's
     * lifetime can reach SessionReporter, even if two callbacks race.
     */
    private val firstSessionStart = AtomicBoolean(true)
    /**
     * Read by onEvent to decide whether mapped messages are stored; it stays false until a state
     * transition into an active state.
     */
    private val shouldTrackEvents = AtomicBoolean(false)

    /**
     * Registration happens during construction, so this facade may receive callbacks before
     * startRecording is ever called.
     */
    init {
        // #1 Start state manager, and register this class to listen to state changes
        stateManager.addObserver(this)

        // #2 Start event manager, add this class as an event listener
        tracker.addConsumer(this)
        // The facade is registered both as a consumer of tracker events and as a source for the
        // tracker.
        tracker.registerSource(this)
    }

    /**
     * The flag is written only when the change counts as a transition; other changes keep whatever
     * value it already had.
     */
    private fun updateTrackingFlag(stateChange: StateChange) {
        if (stateChange.isTransition) {
            shouldTrackEvents.set(stateChange.current.isActive)
        }
    }

    /**
     * Runs on every state update: the tracking flag is refreshed first, a user record is written
     * whenever the new payload is complete, and a pageview update is sent to sources only when the
     * environment ID or the environment metadata differs from the previous state. For example,
     * when the previous state has no environment, its ID is null, the comparison differs and the
     * update task is queued.
     */
    override fun onStateUpdated(stateManager: SdkStateManager, change: StateChange) {
        super.onStateUpdated(stateManager, change)
        val updatedMetadata = change.current.getEnvironment()
        val payload = change.current.buildUserPayload()
        val environment = payload?.paEnvironment
        val previousPayload = change.previous.buildUserPayload()
        val previousEnvironment = previousPayload?.paEnvironment

        // Done before the null checks so the flag still follows transitions whose payload is
        // incomplete.
        updateTrackingFlag(change)

        // Without metadata, payload and environment there is nothing to persist or announce, so
        // both the user write and the pageview update are skipped.
        if (updatedMetadata == null || payload == null || environment == null) return
        // An empty identity is turned into null by takeIf, so the store never receives an empty
        // string as an identity.
        persistenceExecutor.execute {
            dataStoreSdkOperations.createUser(
                environment.environmentId.toString(),
                payload.javascriptCompatibleUserId.toString(),
                payload.identity?.takeIf { it.isNotEmpty() },
                Date(change.timestamp)
            )
        }
        val existingMetadata = change.previous.getEnvironment()
        if (previousEnvironment?.environmentId != environment.environmentId || updatedMetadata != existingMetadata) {
            // Current activity and foreground state are read now, on the calling thread, and
            // travel with the task so they match the change being announced.
            val currentActivity = ActivityMonitor.getCurrentActivity()
            val isForeground = AppStateMonitor.isForeground()
            val sources = sessionFacade.getSources().toMap()
            val trackers = sessionFacade.getTrackers().toList()
            sourceCallbacksExecutor.execute(
                StartRecordingFanOut(
                    sources, trackers, updatedMetadata, change, isForeground, currentActivity
                )
            )
        }
    }

    /**
     * Only the tracking flag is affected here; everything else is left to the default handler.
     */
    override fun onTrackingChanged(stateManager: SdkStateManager, service: List<ServiceType>, change: StateChange) {
        super.onTrackingChanged(stateManager, service, change)
        updateTrackingFlag(change)
    }

    override fun onServicesChanged(stateManager: SdkStateManager, service: List<ServiceType>, change: StateChange) {
        super.onServicesChanged(stateManager, service, change)
        updateTrackingFlag(change)
    }

    /**
     * On tracking start the user record is written for any service, but pageview start, pruning
     * and upload setup happen only when PA is among the started services.
     */
    override fun onTrackingStarted(stateManager: SdkStateManager, service: List<ServiceType>, change: StateChange) {
        super.onTrackingStarted(stateManager, service, change)
        val current = change.current
        val payload = current.buildUserPayload()
        val paEnvironment = payload?.paEnvironment
        val environment = stateManager.getEnvironment()

        // The environment here comes from the state manager's live state, not from the change, so
        // both it and the change's payload environment must be present.
        if (paEnvironment == null || environment == null) {
            Logger.info("onTrackingStarted: config, or environment null aborting.")
            return
        }

        persistenceExecutor.execute {
            dataStoreSdkOperations.createUser(
                paEnvironment.environmentId.toString(),
                payload.javascriptCompatibleUserId.toString(),
                payload.identity?.takeIf { it.isNotEmpty() },
                Date(change.timestamp)
            )
        }

        // Pageview start goes to sources while pruning goes to the persistence queue, so the two
        // are not ordered against each other.
        if (service.contains(ServiceType.PA)) {
            val currentActivity = ActivityMonitor.getCurrentActivity()
            val isForeground = AppStateMonitor.isForeground()
            val sources = sessionFacade.getSources().toMap()
            val trackers = sessionFacade.getTrackers().toList()
            sourceCallbacksExecutor.execute(
                StartRecordingAction(sources, trackers, environment, change, isForeground, currentActivity)
            )
            // Worked number: a look-back window of 6 gives 6 × 86,400 × 1000 = 518,400,000 ms
            // subtracted from the change timestamp, a cutoff six days before it.
            persistenceExecutor.execute {
                // The look-back window is given in days and counted back from the change time.
                dataStorePruneService.prune(
                    paEnvironment.environmentId.toString(),
                    payload.javascriptCompatibleUserId.toString(),
                    current.buildUserPayload()?.paEnvironment?.session?.sessionId.toString(),
                    Date(change.timestamp + environment.getPruning().getLookBackWindow() * -86400 * 1000L),
                    Date(change.timestamp + environment.getPruning().getLookBackWindow() * -86400 * 1000L)
                )
            }
            // The policy is applied here unconditionally; syncTrackingState applies it again and
            // also starts the coordinator only if the live state is tracking.
            uploadCoordinatorService.setBaseIntervalMs(environment.upload().intervalMs())
            syncTrackingState()
        }
    }

    /**
     * Writes the user record for a newly created user; without a PA environment in the payload the
     * callback does nothing beyond the default handler.
     */
    override fun onUserCreated(stateManager: SdkStateManager, change: StateChange) {
        super.onUserCreated(stateManager, change)
        val config = change.current.buildUserPayload()
        val environment = config?.paEnvironment
        if (environment == null) {
            Logger.info("onUserCreated: config, or session null aborting.")
            return
        }
        persistenceExecutor.execute {
            dataStoreSdkOperations.createUser(
                environment.environmentId.toString(),
                config.javascriptCompatibleUserId.toString(),
                config.identity?.takeIf { it.isNotEmpty() },
                Date(change.timestamp)
            )
        }
    }

    /**
     * Sources and trackers are snapshotted before the null checks, so the snapshot reflects the
     * moment the callback began.
     */
    override fun onSessionStarted(stateManager: SdkStateManager, change: StateChange) {
        super.onSessionStarted(stateManager, change)
        val sourcesMap = sessionFacade.getSources().toMap()
        val trackersList = sessionFacade.getTrackers().toList()
        val stateObj = change.current
        val payload = stateObj.buildUserPayload()
        val session = payload?.paEnvironment?.session
        val environment = stateManager.getEnvironment()
        if (session == null || environment == null) {
            Logger.info("onSessionStarted: config, or session null aborting.")
            return
        }
        sourceCallbacksExecutor.execute(
            SessionStartAction(
                sourcesMap, trackersList, session, change
            )
        )

        // True when the current project config equals the environment ID of ConfigStore's default
        // config.
        val isDefaultConfig =
            change.current.effectiveConfig.getEnvironmentId() == ConfigStore.defaultConfig().getProject().getEnvironmentId()
        // getAndSet consumes the first-start flag even when the default-config check then
        // suppresses the report, so a later session start will not report either.
        if (firstSessionStart.getAndSet(false) && !isDefaultConfig) {
            SessionReporter.trackSessionStart(tracker, change.current, Date(change.timestamp))
        }

        // Telemetry gets the state on every session start, not only the first.
        TelemetryClient.reportState(stateObj, Date(change.timestamp))
    }

    /**
     * These overrides only call the default handlers and add no behaviour of their own.
     */
    override fun onSessionUpdated(stateManager: SdkStateManager, change: StateChange, metadata: SdkMetadata) {
        super.onSessionUpdated(stateManager, change, metadata)
    }

    override fun onSessionPaused(stateManager: SdkStateManager, change: StateChange) {
        super.onSessionPaused(stateManager, change)
    }

    override fun onSessionExpired(stateManager: SdkStateManager, change: StateChange) {
        super.onSessionExpired(stateManager, change)
    }

    override fun onDataReady(stateManager: SdkStateManager, change: StateChange) {
        super.onDataReady(stateManager, change)
    }

    /**
     * The event is always mapped to a Message using the base library info; storing it depends on
     * the tracking flag. When the flag is false, the mapped message is simply dropped.
     */
    override fun onEvent(event: Event, batchHeader: BatchHeader, state: SdkState) {
        val messageBuilder = Message.newBuilder()
        val message = MessageMapper.fillMessage(
            messageBuilder,
            event,
            batchHeader,
            infoBuilder.getBaseLibraryInfo()
        )

        // A null mapping means the event has no Message form, so it is neither stored nor queued.
        if (message == null) return

        if (shouldTrackEvents.get()) {
            // The three string keys are taken from the batch header; the event's own time, not the
            // arrival time, is stored with the message.
            persistenceExecutor.execute {
                dataStoreSdkOperations.storeMessage(
                    batchHeader.environmentInfo.environmentId.toString(),
                    batchHeader.userInfo.userIdentifier.numericId.toString(),
                    batchHeader.sessionInfo.id.eventId.toString(),
                    event.header.eventInfo.time.toDate(),
                    message,
                    state
                )
            }
        }
    }

    /**
     * Only the default handler runs when the user is deleted.
     */
    override fun onUserDeleted(stateManager: SdkStateManager, change: StateChange) {
        super.onUserDeleted(stateManager, change)
    }

    /**
     * Identity changes are persisted by SessionReportAction on the persistence queue, which
     * receives this facade, and the new state is reported to telemetry.
     */
    override fun onIdentitySet(stateManager: SdkStateManager, change: StateChange) {
        super.onIdentitySet(stateManager, change)
        val stateObj = change.current
        val config = stateObj.buildUserPayload()
        val environment = config?.paEnvironment
        if (environment == null) {
            Logger.info("onIdentitySet: config, or session null aborting.")
            return
        }
        persistenceExecutor.execute(
            SessionReportAction(
                config, this, environment
            )
        )
        TelemetryClient.reportState(stateObj, Date(change.timestamp))
    }

    /**
     * Starts uploading only when the live state is tracking and an environment exists. Each call
     * asks the provider for a fresh uploader service built from infoBuilder.
     */
    private fun syncTrackingState() {
        if (stateManager.getLiveState().isTracking() == TrackingState.TRACKING) {
            val config = stateManager.getEnvironment()
            if (config != null) {
                uploadCoordinatorService.setBaseIntervalMs(config.upload().intervalMs())
                uploadCoordinatorService.startUploading(
                    config.getEnvironmentId().toString(),
                    dataUploaderServiceProvider.create(infoBuilder),
                    dataStoreUploaderOperations,
                    stateManager
                )
            }
        }
    }

    /**
     * Both bridge methods only delegate to SessionFacade, handing it the state manager; the second
     * also passes the timestamp.
     */
    override fun attachBridge(bridge: RuntimeBridge) {
        sessionFacade.attachBridge(bridge, stateManager)
    }

    override fun attachRuntimeBridge(bridge: RuntimeBridge, timestamp: Date) {
        sessionFacade.registerBridge(bridge, timestamp, stateManager)
    }

    override fun startRecording(
        envId: String,
        options: Options,
        timestamp: Date
    ) {
        // Worked example: " 42 " trims to "42" and parses to 42, so it is accepted; "", "0", "-7"
        // and "abc" are rejected and nothing is started.
        val trimmedEnvironmentId = envId.trim()
        val environmentLong = trimmedEnvironmentId.toLongOrNull()
        if (trimmedEnvironmentId.isEmpty() || environmentLong == null || environmentLong <= 0) {
            Logger.info("Heap.startRecording was called with an invalid environment ID. Recording will not proceed.")
            return
        }
        // Entitlement limits are applied before the options reach the state manager, so disallowed
        // values never enter session state.
        val modifiedOptions = applyEnvironmentOptions(trimmedEnvironmentId, options)
        // The manual session is started before the PA service so the service starts against that
        // session.
        stateManager.startManualSession(
            modifiedOptions.toProtoOptions(environmentLong), timestamp.time
        )

        val libraryInfo = infoBuilder.getBaseLibraryInfo()
        // The library version from the base library info is what startService receives as its
        // payload.
        val libraryVersion = libraryInfo.version

        stateManager.startService(
            ServiceType.PA,
            libraryVersion,
            timestamp.time
        )

        // The info settings are read inside the queued task, so they reflect the environment at
        // the time the task runs, not at this call.
        if (stateManager.getLiveState().isTracking() == TrackingState.TRACKING) {
            sourceCallbacksExecutor.execute {
                val environment = stateManager.getEnvironment()
                if (environment != null) {
                    if (environment.getInfoSettings().isLibraryInfoEnabled()) {
                        infoBuilder.enableLibraryInfo()
                    }
                    if (environment.getInfoSettings().isDeviceInfoEnabled()) {
                        infoBuilder.enableDeviceInfo()
                    }
                }
            }
        }

        // Called after startService so the live state can already be tracking when the uploader is
        // started.
        syncTrackingState()

        // Listeners are added on each call to startRecording and removed by stopRecording.
        AppStateMonitor.addListener(appStateListener)
        ActivityMonitor.addListener(activityListener)
    }

    /**
     * Resets options that need an entitlement back to their defaults when the environment lacks
     * it, logging a warning each time. Example: pruningLookBackWindow 30 without
     * PRUNING_WINDOW_OPTION becomes 6; with the entitlement it stays 30. Options already at the
     * default are never touched, whatever the entitlement says.
     */
    fun applyEnvironmentOptions(
        envId: String,
        options: Options
    ): Options {

        val isOptionsInitialPruneRollOutEnabled =
            entitlementService.isEnabled(envId, EntitlementFeature.PRUNING_WINDOW_OPTION)
        val isMetaDataRollOutEnabled =
            entitlementService.isEnabled(envId, EntitlementFeature.INITIAL_METADATA_OPTION)

        var modifiedOptions = options

        if (options.pruningLookBackWindow != 6 && !isOptionsInitialPruneRollOutEnabled) {
            modifiedOptions = options.copy(pruningLookBackWindow = 6)
            Logger.warn("The pruningLookBackWindow option requires an entitlement. Please reach out to the support team if you require access to this option.")
        }

        var finalOptions = modifiedOptions
        // Metadata equal to Options.defaultSessionMetadata() needs no entitlement; any other value is
        // replaced by it unless INITIAL_METADATA_OPTION is enabled.
        if (modifiedOptions.initialSessionMetadata != Options.defaultSessionMetadata() && !isMetaDataRollOutEnabled) {
            finalOptions = finalOptions.copy(initialSessionMetadata = Options.defaultSessionMetadata())
            Logger.warn("The initialSessionMetadata option requires and entitlement. Please reach out to the support team if you require access to this option.")
        }

        return finalOptions
    }

    /**
     * Reads the session from the live state and returns null when there is none or when it has
     * expired at the given time.
     */
    override fun getSessionId(timestamp: Date): String? {
        val stateObj = stateManager.getLiveState()
        val payload = stateObj.buildUserPayload()
        val environment = payload?.paEnvironment
        val session = environment?.session

        if (session == null) {
            Logger.info("Heap.getSessionId was called and a session was not found and will return null.")
            return null
        }

        val expiration = session.expirationDateInMilliseconds
        val sessionId = session.toSessionInfo().id
        Logger.info("sessionExpirationDate is: $expiration")

        // Example: expiration 1,000 and timestamp 1,500 returns null; at exactly 1,000 the session
        // ID is still returned.
        if (expiration < timestamp.time) {
            Logger.info("Heap.getSessionId was called after the session expired and will return null. To get a valid session in this scenario, use fetchSessionId instead.")
            return null
        }

        return sessionId
    }

    /**
     * Uses the state recorded at the given time and applies no expiration check, unlike
     * getSessionId.
     */
    override fun getSessionIdAt(timestamp: Date): String? {
        return getSessionAt(timestamp)?.buildUserPayload()?.paEnvironment?.session
            ?.toSessionInfo()?.id
    }

    override fun getUserId(): String? {
        return stateManager.getLiveState().buildUserPayload()?.javascriptCompatibleUserId?.toString()
    }

    override fun getEnvironmentId(): String? {
        return stateManager.getLiveState().buildUserPayload()?.paEnvironment?.environmentId?.toString()
    }

    /**
     * An empty identity is reported as null, matching how identities are written by createUser.
     */
    override fun getIdentity(): String? {
        return stateManager.getLiveState().buildUserPayload()?.identity?.takeIf { it.isNotEmpty() }
    }

    override fun getTrackerListener(): LogSink {
        return noopLogSink
    }

    override fun identify(identity: String, timestamp: Date) {
        // Only the empty string is rejected; a whitespace-only identity reaches the state manager.
        if (identity.isEmpty()) {
            Logger.info("Heap.identify was called with an empty string and the identity will not be set.")
            return
        }
        stateManager.identify(identity, timestamp.time)
    }

    override fun setScreenName(name: String) = sessionFacade.setScreenName(name, stateManager)

    /**
     * Unpacks the properties for the private overload but also passes the whole object on, so the
     * result can carry it.
     */
    override fun trackPageview(
        properties: PageviewProperties,
        timestamp: Date,
        source: PageviewSource?,
        bridge: RuntimeBridge?,
        fragment: Any?
    ): PageviewResult? =
        trackPageview(
            title              = properties.title,
            url                = properties.url,
            referrer           = properties.referrer,
            properties         = properties.properties,
            viewRelatedProps   = properties.viewRelatedProperties,
            timestamp = timestamp,
            source = source,
            bridge             = bridge,
            pageviewProperties = properties,
            fragment = fragment
        )

    /**
     * Sanitizes both property maps, wraps them in an autocaptured screen view and hands it to the
     * state manager. Session and pageview are read from the screen view after that call; if the
     * call reports no update or either is missing, null is returned and a message is logged. A
     * successful result is kept in eventBuilder for later lookup.
     */
    private fun trackPageview(
        title: String?,
        url: String?,
        referrer: URI?,
        properties: Map<String, Any?>,
        viewRelatedProps: Map<String, Any?>,
        timestamp: Date,
        source: PageviewSource?,
        bridge: RuntimeBridge?,
        pageviewProperties: PageviewProperties,
        fragment: Any?
    ): PageviewResult? {
        val sourceLibraryInfo = source?.libraryInfo
        val properties = properties.sanitizeProperties().toPropertyValues()
        val viewRelatedProperties = viewRelatedProps.sanitizeProperties().toPropertyValues()

        val spec = AutocapturedScreenViewProperties(
            title,
            url,
            referrer?.let { Uri.parse(it.toString()) },
            sourceLibraryInfo?.toSdkLibraryInfo(),
            properties,
            viewRelatedProperties
        )

        val sv = ScreenViewKind.Autocaptured(
            spec
        )

        val screenView = ScreenView(sv)

        val updated = stateManager.trackScreenView(
            screenView,
            timestamp.time
        )

        val sessionInfo = screenView.metadata
            ?.paEnvironment
            ?.session
            ?.toSessionInfo()


        val pageviewLogInfo = screenView.pageview?.toPageviewInfo()

        // Any of the three failures is logged as tracking before startRecording; the source name
        // is added to the message only when it is non-empty.
        if (!updated || sessionInfo == null || pageviewLogInfo == null) {
            if (source == null || source.name.isNullOrEmpty()) {
                Logger.info("Heap.trackPageview was called before Heap.startRecording and will not be recorded.")
            } else {
                Logger.info("Heap.trackPageview was called before Heap.startRecording and will not be recorded. It is possible that the (" + source.name + ") library was not properly configured.")
            }
            return null
        }

        val output = PageviewResult(
            sessionInfo,
            pageviewLogInfo,
            sourceLibraryInfo,
            bridge,
            pageviewProperties,
            fragment,
            screenView
        )

        // Kept so buildPageviewAsync can refresh this pageview later by its screen view.
        this.eventBuilder.add(output)

        Logger.info("Tracked pageview from ${source?.name ?: "source"}.")
        Logger.debug("Pageview = $output")

        return output
    }

    /**
     * Properties are sanitized and converted before reaching the state manager, which receives the
     * timestamp in milliseconds.
     */
    override fun addSessionProperties(properties: Map<String, Any?>, timestamp: Date) {
        val sanitized = properties.sanitizeProperties()
        val propertyValues = sanitized.toPropertyValues()
        stateManager.addSessionProperties(propertyValues, timestamp.time)
    }

    /**
     * Requires a live user with a PA environment; otherwise nothing is queued. The sanitized
     * properties are persisted by UserPropertiesTask on the persistence queue.
     */
    override fun setUserProperties(properties: Map<String, Any?>, timestamp: Date) {
        val payload = stateManager.getLiveState().buildUserPayload()
        val paEnvironment = payload?.paEnvironment

        if (payload == null || paEnvironment == null) {
            Logger.info("No active user or environment. User properties will not be added.")
            return
        }

        val sanitized = properties.sanitizeProperties()

        persistenceExecutor.execute(UserPropertiesTask(sanitized, this, paEnvironment, payload))
    }

    /**
     * Asks the tracker for an interaction event tied to the given pageview; toPageviewMetadata is
     * called on a nullable receiver, so a missing pageview is passed through. A null event yields
     * no builder.
     */
    fun createEventBuilder(
        timestamp: Date,
        source: PageviewSource?,
        currentPageviewInfo: PageviewResult?
    ): PageviewBuilder? {
        val libraryInfo = source?.libraryInfo
        val interactionTracker = tracker.createInteractionEvent(
            currentPageviewInfo.toPageviewMetadata(),
            libraryInfo?.toSdkLibraryInfo(),
            timestamp
        )

        if (interactionTracker == null) {
            return null
        }

        return PageviewBuilder(interactionTracker, resourceLookupServiceProvider)
    }

    /**
     * The raw properties are passed straight to the tracker; no sanitizing happens here.
     */
    override fun trackEvent(
        event: String,
        properties: Map<String, Any?>,
        timestamp: Date,
        pageviewPropertiesResolver: PageviewSource?,
        currentPageviewInfo: PageviewResult?
    ) {
        val libraryInfo = pageviewPropertiesResolver?.libraryInfo
        tracker.trackCustomEvent(
            event,
            properties,
            currentPageviewInfo.toPageviewMetadata(),
            libraryInfo?.toSdkLibraryInfo(),
            timestamp
        )
    }

    /**
     * The PA service is stopped before any deletion is attempted; listeners are removed whether or
     * not deletion succeeds.
     */
    override fun stopRecording(
        deleteUser: Boolean,
        timestamp: Date
    ) {
        stateManager.stopService(ServiceType.PA, timestamp.time)

        if (deleteUser) {
            // deleteUser returns false when the user cannot be removed, which is logged rather
            // than thrown.
            if (stateManager.deleteUser(timestamp.time)) Logger.info("The user was deleted.")
            else Logger.info("The user could not be deleted because Solraren is running.")
        }

        AppStateMonitor.removeListener(appStateListener)
        ActivityMonitor.removeListener(activityListener)
    }

    override fun setPageName(name: String, timestamp: Date) {
        stateManager.setPageName(name, timestamp.time)
    }

    /**
     * Only a change involving PA queues a StopRecordingAction, with sources and trackers
     * snapshotted at call time.
     */
    override fun onServicesChangedNotify(stateManager: SdkStateManager, service: List<ServiceType>, change: StateChange) {
        super.onServicesChangedNotify(stateManager, service, change)
        if (service.contains(ServiceType.PA)) {
            val sourcesSnapshot = sessionFacade.getSources().toMap()
            val trackersSnapshot = sessionFacade.getTrackers().toList()
            sourceCallbacksExecutor.execute(
                StopRecordingAction(sourcesSnapshot, trackersSnapshot)
            )
        }
    }

    /**
     * Both lifecycle calls only forward the time, in milliseconds, to the state manager.
     */
    override fun updateLastActivity(timestamp: Date) {
        stateManager.extendOrCreateSession(timestamp.time)
    }

    override fun onSessionEnded(timestamp: Date) {
        stateManager.endSession(timestamp.time)
    }

    /**
     * Returns only the pageview part of what SessionFacade builds, or null when it builds nothing.
     */
    override suspend fun trackPageviewAsync(
        libraryInfo: SdkLibraryInfo?,
        sessionState: SdkState?,
        timestamp: Date?
    ): PageviewInfo? {
        return sessionFacade.buildPageview(libraryInfo, sessionState, timestamp)?.pageview
    }

    /**
     * Only screen views that trackPageview has stored can be refreshed; an unknown spec returns
     * null without calling SessionFacade.
     */
    override suspend fun buildPageviewAsync(
        spec: ScreenView?,
        libraryInfo: SdkLibraryInfo?,
        sessionState: SdkState?,
        timestamp: Date?
    ): PageviewInfo? {
        val pageview = this.eventBuilder.findPageview(spec) ?: return null
        return sessionFacade.refreshPageview(pageview, sessionState, timestamp)?.pageview
    }

    /**
     * Looks up the state the manager recorded for the given time in milliseconds.
     */
    private fun getSessionAt(timestamp: Date) = stateManager.copyLiveState(timestamp.time)

    /**
     * Custom properties go to the session, while source properties go on the event. The builder is
     * filled in full before commit, which must stay last.
     */
    override fun onPageviewEvent(
        source: PageviewState?,
        spec: String?,
        nodes: List<String>,
        updatedMetadata: String?,
        timestamp: Date,
        pageviewPropertiesResolver: PageviewSource?,
        currentPageviewInfo: PageviewResult?,
        logTagPaths: List<Any?>?,
        sourceProperties: Map<String, Any?>,
        customProperties: Map<String, Any?>,
        requestUrl: String?
    ) {
        // Runs before the builder is created, so session properties are added even when no event
        // can be built.
        addSessionProperties(customProperties)

        // A null builder means the tracker made no interaction event, so nothing is committed.
        val builder = createEventBuilder(
            timestamp,
            pageviewPropertiesResolver,
            currentPageviewInfo
        ) ?: return

        builder.setState(source)
        builder.setSpec(spec)
        builder.setNodes(nodes)
        builder.setMetadata(updatedMetadata)
        builder.setLogTagPaths(logTagPaths)
        // Only source properties are sanitized at this point; custom properties were handled by
        // addSessionProperties.
        builder.setSourceProperties(sourceProperties.sanitizeProperties())
        builder.setRequestUrl(requestUrl)
        builder.commit()
    }

    /**
     * Source changes are forwarded to SessionFacade together with the state manager.
     */
    override fun onSourceChanged(source: Source, primary: Boolean, timestamp: Date) {
        sessionFacade.updateSource(source, primary, timestamp, stateManager)
    }
}
