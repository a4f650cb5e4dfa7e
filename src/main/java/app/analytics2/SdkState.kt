/*
 * The SDK's state: the persisted State.SdkState payload (user, session, opt-out status, session
 * properties, remote and local configuration) plus what lives only in memory (the running services
 * and their versions, the current screen view, the window settings and the data source of a manual
 * session). SdkStateManager edits copies of it inside mutateState; every edit takes the time it
 * happens at. Change compares two states and tells observers what differs.
 */
package app.analytics2

import android.os.Build
import app.device.DeviceInfoProvider
import app.device.enabledFlagNames
import app.device.flagsAvailableFor
import app.device.hashVisitorId
import app.device.randomSafeLong
import app.device.randomUuid
import app.proto.toAnalyticsProto
import app.util.TimestampUtils
import com.solraren.proto.state.v1.RemoteConfig
import com.solraren.proto.state.v1.State
import config.model.FeatureFlag
import java.util.Date

class SdkState(
    persistedState: State.SdkState,
    val infoBuilder: DeviceInfoProvider,
) {
    private var persisted: State.SdkState = persistedState

    /** The part of the state that StateStore saves and loads. */
    val persistedState: State.SdkState
        get() = persisted

    private var dxaVersion: String? = null
    private var paVersion: String? = null
    private var sessionSettings: SessionSettings? = null

    /** The screen view recorded last in the current session, if any. */
    var lastScreenView: ScreenView? = null
        private set

    /** The data source id of the manual session (core hierarchy), when one runs. */
    var manualSessionDataSourceId: Long? = null
        private set

    /** The time the state was last brought to; session validity is judged at this time. */
    private var now: Long = System.currentTimeMillis()

    fun setPersistedState(state: State.SdkState) {
        persisted = state
    }

    /** Protobuf messages are immutable, so only the screen view needs a deep copy. */
    fun copy(): SdkState = SdkState(persisted, infoBuilder).also {
        it.dxaVersion = dxaVersion
        it.paVersion = paVersion
        it.sessionSettings = sessionSettings
        it.lastScreenView = lastScreenView?.deepCopy()
        it.manualSessionDataSourceId = manualSessionDataSourceId
        it.now = now
    }

    // ---- configuration ----

    private val remoteConfiguration: RemoteConfig.RemoteConfiguration
        get() = persisted.remoteConfiguration

    /** The project configuration of the stored remote configuration (the first one it holds). */
    val projectConfig: RemoteConfig.ProjectConfig
        get() = remoteConfiguration.projectConfigurations.projectConfigList.firstOrNull()
            ?: RemoteConfig.ProjectConfig.getDefaultInstance()

    /**
     * The local PA configuration merged with the remote configuration; the partial batch header is
     * there only while PA tracks and a session exists.
     */
    val effectiveConfig: Environment
        get() = Environment(
            persisted.localPaConfig,
            remoteConfiguration,
            buildUserPayload()?.partialBatchHeader?.takeIf { paTrackingState == TrackingState.TRACKING },
        )

    fun config(): Environment = effectiveConfig

    /** The PA environment while PA tracks one, else null. */
    fun getEnvironment(): Environment? =
        effectiveConfig.takeIf { paTrackingState == TrackingState.TRACKING && it.getEnvironmentId() > 0 }

    fun isInAppConfigured(): Boolean = projectConfig.inAppConfig.enabled

    fun isManualSession(): Boolean = manualSessionDataSourceId != null

    /** The user the remote feature flags are checked for. */
    val defaultUserId: String?
        get() = persisted.user.userId.toString().takeIf { persisted.hasUser() }

    // ---- services and tracking ----

    private val optedOut: Boolean
        get() = persisted.status == State.SdkState.Status.EXPLICIT_OPT_OUT

    val paTrackingState: TrackingState
        get() = if (paVersion != null && !optedOut) TrackingState.TRACKING else TrackingState.STOPPED

    private val dxaTrackingState: TrackingState
        get() = if (dxaVersion != null && !optedOut && projectConfig.recordingEnabled) {
            TrackingState.TRACKING
        } else {
            TrackingState.STOPPED
        }

    /** The services that track in this state. */
    val trackingServices: List<ServiceType>
        get() = buildList {
            if (dxaTrackingState == TrackingState.TRACKING) add(ServiceType.DXA)
            if (paTrackingState == TrackingState.TRACKING) add(ServiceType.PA)
        }

    val isTracking: Boolean
        get() = trackingServices.isNotEmpty()

    fun isTracking(): TrackingState = if (isTracking) TrackingState.TRACKING else TrackingState.STOPPED

    /** No service tracks. */
    fun isStopped(): Boolean = !isTracking

    fun setDxaVersion(version: String, timestamp: Long) {
        dxaVersion = version
        now = timestamp
    }

    fun setPaVersion(version: String, timestamp: Long) {
        paVersion = version
        now = timestamp
        ensureUser(timestamp)
        createSessionIfExpired(timestamp)
    }

    fun clearDxaVersion(timestamp: Long) {
        dxaVersion = null
        now = timestamp
    }

    fun clearPaVersion(timestamp: Long) {
        paVersion = null
        now = timestamp
        lastScreenView = null
    }

    // ---- feature flags ----

    val sdkVersion: String?
        get() = dxaVersion ?: paVersion

    val csqSdkVersion: String?
        get() = dxaVersion

    val fallbackCsqSdkVersion: String?
        get() = persisted.sdkVersion.takeIf { it.isNotEmpty() }

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /** In-app features, once applied, take the place of the remote flags. */
    val featureFlagsOverrideActive: Boolean
        get() = persisted.hasInAppFeatures()

    val enabledFeatures: Set<FeatureFlag>
        get() {
            val names = projectConfig.flagsAvailableFor(sdkVersion, csqSdkVersion ?: fallbackCsqSdkVersion, osVersion)
                .enabledFlagNames()
            return FeatureFlag.values().filter { it.getName() in names }.toSet()
        }

    // ---- configuration updates ----

    fun setSessionSettings(settings: SessionSettings) {
        sessionSettings = settings
    }

    /** A new environment id gives a new user; the session of another environment ends. */
    fun setLocalPaConfig(config: Environment, timestamp: Long) {
        now = timestamp
        persisted = persisted.toBuilder().setLocalPaConfig(config.local).build()
        if (paTrackingState == TrackingState.TRACKING) {
            ensureUser(timestamp)
            createSessionIfExpired(timestamp)
        }
    }

    fun updateRemoteConfig(
        config: RemoteConfig.RemoteConfiguration,
        configName: String?,
        configVer: Long,
        timestamp: Long,
    ) {
        now = timestamp
        persisted = persisted.toBuilder()
            .setRemoteConfiguration(config)
            .setConfigMetadata(
                RemoteConfig.ConfigMetadata.newBuilder()
                    .setConfigVersion(configName ?: configVer.toString())
                    .setCreatedAt(TimestampUtils.toTimestamp(timestamp))
                    .setUpdatedAt(TimestampUtils.toTimestamp(timestamp))
            ).build()
    }

    /** The stored configuration is still current: only its update time moves. */
    fun updateRemoteConfigMetadata(configVer: Long, timestamp: Long) {
        now = timestamp
        val metadata = persisted.configMetadata.toBuilder()
            .setUpdatedAt(TimestampUtils.toTimestamp(timestamp))
        if (!persisted.hasConfigMetadata()) metadata.setConfigVersion(configVer.toString())
        persisted = persisted.toBuilder().setConfigMetadata(metadata).build()
    }

    fun startManualSession(dataSourceId: Long, timestamp: Long) {
        manualSessionDataSourceId = dataSourceId
        now = timestamp
    }

    fun clearManualSession(timestamp: Long) {
        manualSessionDataSourceId = null
        now = timestamp
    }

    // ---- user and identity ----

    private fun hasPaEnvironment(): Boolean = persisted.localPaConfig.environmentId > 0

    /**
     * Makes sure a user exists for the local PA environment. A user of another environment is
     * replaced; a user without environment (migrated from the legacy SDKs) keeps its ids.
     */
    private fun ensureUser(timestamp: Long) {
        if (!hasPaEnvironment()) return
        val environmentId = persisted.localPaConfig.environmentId
        val user = persisted.user
        if (persisted.hasUser() && (!user.hasEnvironmentId() || user.environmentId == environmentId)) {
            if (!user.hasEnvironmentId()) {
                persisted = persisted.toBuilder().setUser(user.toBuilder().setEnvironmentId(environmentId)).build()
            }
            return
        }
        persisted = persisted.toBuilder().setUser(newUser(environmentId, timestamp)).build()
    }

    private fun newUser(environmentId: Long, timestamp: Long): State.SdkUser {
        val visitorId = randomUuid()
        return State.SdkUser.newBuilder()
            .setVisitorId(visitorId)
            .setUserId(visitorId.hashVisitorId)
            .setEnvironmentId(environmentId)
            .setLastSeenTime(TimestampUtils.toTimestamp(timestamp))
            .build()
    }

    fun identify(identity: String, timestamp: Long) {
        now = timestamp
        if (!persisted.hasUser()) ensureUser(timestamp)
        if (!persisted.hasUser()) return
        persisted = persisted.toBuilder().setUser(persisted.user.toBuilder().setIdentity(identity)).build()
    }

    /** A new user without identity, with a session of its own when PA tracks. */
    fun resetIdentity(timestamp: Long) {
        now = timestamp
        if (!hasPaEnvironment()) return
        persisted = persisted.toBuilder().setUser(newUser(persisted.localPaConfig.environmentId, timestamp)).build()
        lastScreenView = null
        createSessionIfExpired(timestamp)
    }

    /** Removes the user and its session, but only while no service tracks; true when removed. */
    fun clearIfStopped(timestamp: Long): Boolean {
        now = timestamp
        if (!isStopped()) return false
        persisted = persisted.toBuilder().clearUser().clearCustomEventProperties().build()
        lastScreenView = null
        return true
    }

    // ---- sessions ----

    private val session: State.SdkSession?
        get() = persisted.user.session.takeIf { persisted.hasUser() && persisted.user.hasSession() }

    private fun isSessionValidAt(timestamp: Long): Boolean =
        session?.let { timestamp <= TimestampUtils.toDate(it.endTime).time } ?: false

    /** A session exists and has not expired at the state's time. */
    fun isSessionValid(): Boolean = isSessionValidAt(now)

    /** Brings the state to the given time without changing what it holds. */
    fun syncSessionState(timestamp: Long) {
        now = timestamp
    }

    private fun startSession(timestamp: Long) {
        val user = persisted.user
        val sessionNumber = user.sessionCount + 1
        val newSession = State.SdkSession.newBuilder()
            .setSessionId(Long.randomSafeLong())
            .setSessionNumber(sessionNumber)
            .setStartTime(TimestampUtils.toTimestamp(timestamp))
            .setCreatedAt(TimestampUtils.toTimestamp(timestamp))
            .setLastEventTime(TimestampUtils.toTimestamp(timestamp))
            .setEndTime(TimestampUtils.toTimestamp(timestamp + SESSION_TIMEOUT_MS))
        persisted = persisted.toBuilder()
            .setUser(user.toBuilder().setSessionCount(sessionNumber).setSession(newSession)
                .setLastSeenTime(TimestampUtils.toTimestamp(timestamp)))
            // A session starts with the host's initial session metadata as its properties.
            .clearCustomEventProperties()
            .putAllCustomEventProperties(persisted.localPaConfig.initialSessionMetadataMap.mapValues { it.value.toValue().toByteString() })
            .build()
        lastScreenView = null
    }

    private fun extendSession(timestamp: Long) {
        val current = session ?: return
        val end = maxOf(TimestampUtils.toDate(current.endTime).time, timestamp + SESSION_TIMEOUT_MS)
        persisted = persisted.toBuilder()
            .setUser(
                persisted.user.toBuilder()
                    .setLastSeenTime(TimestampUtils.toTimestamp(timestamp))
                    .setSession(
                        current.toBuilder()
                            .setLastEventTime(TimestampUtils.toTimestamp(timestamp))
                            .setEndTime(TimestampUtils.toTimestamp(end))
                    )
            ).build()
    }

    /** While PA tracks, starts a session when there is none or it expired at the given time. */
    fun createSessionIfExpired(timestamp: Long) {
        now = timestamp
        if (paTrackingState != TrackingState.TRACKING || !persisted.hasUser()) return
        if (!isSessionValidAt(timestamp)) startSession(timestamp)
    }

    /** While PA tracks, extends the live session or starts a new one. */
    fun extendOrCreateSession(timestamp: Long) {
        now = timestamp
        if (paTrackingState != TrackingState.TRACKING || !persisted.hasUser()) return
        if (isSessionValidAt(timestamp)) extendSession(timestamp) else startSession(timestamp)
    }

    /** Extends the session only when it is still live at the given time. */
    fun extendSessionIfActive(timestamp: Long) {
        now = timestamp
        if (paTrackingState != TrackingState.TRACKING) return
        if (isSessionValidAt(timestamp)) extendSession(timestamp)
    }

    /** Ends the session at the given time and drops the session properties with it. */
    fun endSession(timestamp: Long) {
        now = timestamp
        val current = session ?: return
        persisted = persisted.toBuilder()
            .setUser(persisted.user.toBuilder().setSession(current.toBuilder().setEndTime(TimestampUtils.toTimestamp(timestamp - 1))))
            .clearCustomEventProperties()
            .build()
        lastScreenView = null
    }

    // ---- session properties ----

    /** The session properties; the state keeps each value serialized. */
    val eventProperties: Map<String, State.Value>
        get() = persisted.customEventPropertiesMap.mapValues { State.Value.parseFrom(it.value) }

    fun addEventProperties(eventProperties: Map<String, Any>, timestamp: Long) {
        now = timestamp
        persisted = persisted.toBuilder()
            .putAllCustomEventProperties(
                eventProperties.mapValues { (_, value) -> (value as? State.Value ?: value.toString().toValue()).toByteString() }
            )
            .build()
    }

    // ---- screen views ----

    val screenviewInfo get() = lastScreenView?.screenViewInfo

    val source: ScreenViewKind?
        get() = lastScreenView?.source

    fun hasLastScreenView(): Boolean = lastScreenView != null

    /**
     * Records a screen view in the live session (extended or created at the given time) and fills
     * it with its screenview info, batch header, user metadata and pageview. False when PA does not
     * track.
     */
    fun recordScreenView(screenView: ScreenView, timestamp: Long): Boolean {
        extendOrCreateSession(timestamp)
        val current = session ?: return false
        if (paTrackingState != TrackingState.TRACKING) return false
        persisted = persisted.toBuilder()
            .setUser(persisted.user.toBuilder().setSession(current.toBuilder().setScreenCount(current.screenCount + 1)))
            .build()
        val info = toScreenviewInfo(screenView.source, this, Date(timestamp))
        screenView.screenViewInfo = info
        screenView.batchHeader = buildUserPayload()?.partialBatchHeader
        screenView.pageview = ScreenView.PAPageviewInfo(info, screenView.source)
        screenView.timestampMillis = timestamp
        lastScreenView = screenView
        screenView.metadata = buildUserPayload()
        return true
    }

    /** Gives the current screen view the name; without one, nothing changes. */
    fun setScreenName(name: String, timestamp: Long) {
        now = timestamp
        val current = lastScreenView ?: return
        val info = current.screenViewInfo ?: return
        val renamed = ScreenView(current.source).also {
            it.screenViewInfo = info.toBuilder().setTitle(name).build()
            it.batchHeader = current.batchHeader
            it.pageview = current.pageview?.copy(title = name)
            it.timestampMillis = current.timestampMillis
            it.metadata = current.metadata
        }
        lastScreenView = renamed
    }

    // ---- user payload ----

    /** The user counter of the cs path: the numeric id of the user. */
    fun getUserCounter(): Long? = persisted.user.userId.takeIf { persisted.hasUser() }

    /**
     * The current user as the rest of the SDK sees it, or null without a user. The PA environment
     * is there while PA tracks, the DXA project while DXA tracks a project.
     */
    internal fun buildUserPayload(): SdkUser? {
        if (!persisted.hasUser()) return null
        val user = persisted.user
        val session = session
        val paEnvironment = if (paTrackingState == TrackingState.TRACKING && user.hasEnvironmentId()) {
            SdkUser.PAEnvironment(
                environmentId = user.environmentId,
                session = session?.let {
                    val lastPageviewId = lastScreenView?.pageview?.id ?: it.sessionId
                    SdkUser.PAEnvironment.Session(
                        time = it.startTime,
                        sessionId = it.sessionId,
                        unattributedScreenViewId = it.sessionId,
                        lastPageviewInfo = PageviewState.LastPageviewInfo(lastPageviewId),
                        expirationDateInMilliseconds = TimestampUtils.toDate(it.endTime).time,
                    )
                },
            )
        } else {
            null
        }
        val dxaProject = if (dxaTrackingState == TrackingState.TRACKING && user.hasProjectId()) {
            SdkUser.DXAProject(user.projectId, session?.let { SdkUser.DXAProject.Session(it.sessionNumber, lastScreenView?.dxaScreenView) })
        } else {
            null
        }
        return SdkUser(
            javascriptCompatibleUserId = user.userId,
            visitorId = user.visitorId.takeIf { it.isNotEmpty() },
            identity = user.identity.takeIf { user.hasIdentity() },
            customEventProperties = eventProperties,
            dxaProject = dxaProject,
            paEnvironment = paEnvironment,
            // The host app, the SDK and the device are the same for every batch of the session.
            partialBatchHeader = session?.let {
                toBatchHeader(user).toBuilder()
                    .setApplicationInfo(infoBuilder.getAppInfo().toAnalyticsProto())
                    .setLibraryInfo(infoBuilder.getSdkInfo().toAnalyticsProto())
                    .setDeviceInfo(infoBuilder.getDeviceInfo())
                    .build()
            },
        )
    }

    enum class ServiceType { DXA, PA }

    enum class TrackingState { TRACKING, STOPPED }

    /**
     * What differs between two states, taken at the time of the mutation. Each flag is computed
     * from the two states; SdkStateManager.notifyObservers calls one callback per raised flag.
     */
    class Change(
        val previous: SdkState,
        val current: SdkState,
        val timestamp: Long = System.currentTimeMillis(),
    ) {
        private val previousServices = previous.trackingServices
        private val currentServices = current.trackingServices

        /** What tracked before a change of the tracking services; empty when they stay the same. */
        val previouslyTrackingChannels: List<ServiceType> =
            previousServices.takeIf { it != currentServices } ?: emptyList()

        val stoppedChannels: List<ServiceType> = previousServices - currentServices.toSet()

        val startedChannels: List<ServiceType> = currentServices - previousServices.toSet()

        /** The services that tracked before and still track. */
        val trackedChannels: List<ServiceType> = currentServices.filter { it in previousServices }

        fun becameOptedOut(): Boolean = !previous.optedOut && current.optedOut

        fun hasInAppChange(): Boolean =
            previous.persistedState.inAppFeatures != current.persistedState.inAppFeatures

        fun hasConfigChange(): Boolean =
            previous.persistedState.remoteConfiguration != current.persistedState.remoteConfiguration ||
                previous.persistedState.localPaConfig != current.persistedState.localPaConfig

        private fun userOf(state: SdkState) = state.persistedState.user.takeIf { state.persistedState.hasUser() }

        fun hasUserIdChange(): Boolean = userOf(previous)?.userId != userOf(current)?.userId

        fun hasIdentityChange(): Boolean =
            userOf(previous)?.takeIf { it.hasIdentity() }?.identity != userOf(current)?.takeIf { it.hasIdentity() }?.identity

        /** The session id differs, or the session ended. */
        fun hasSessionChange(): Boolean =
            previous.session?.sessionId != current.session?.sessionId || sessionEnded()

        /** A session other than the previous one is live now. */
        fun hasNewSession(): Boolean =
            current.session != null && current.session?.sessionId != previous.session?.sessionId

        /** The previous session was live and is over in the current state. */
        fun sessionEnded(): Boolean = previous.isSessionValidAt(timestamp) && !current.isSessionValidAt(timestamp)

        /** Another screen view is current; renaming the current one is no change of screen view. */
        fun hasScreenViewChange(): Boolean = previous.screenviewInfo?.id != current.screenviewInfo?.id

        fun hasUserChange(): Boolean = previous.buildUserPayload() != current.buildUserPayload()

        fun hasSessionSettingsChange(): Boolean = previous.sessionSettings != current.sessionSettings

        fun hasFeaturesChanged(): Boolean = previous.enabledFeatures != current.enabledFeatures
    }

    companion object {
        /** A session expires this long after its last activity. */
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L

        fun defaultConfigVersion(): Long = 2L

        private fun String.toValue(): State.Value = State.Value.newBuilder().setStringValue(this).build()
    }
}
