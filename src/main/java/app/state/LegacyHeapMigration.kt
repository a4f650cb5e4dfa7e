/*
 * Merges a legacy Heap state file into an SDK state. It creates the user from Heap data or updates
 * an existing one, and copies custom properties and possibly the SDK version. After a successful
 * build it deletes the Heap files and re-applies the preferences opt-out. Any RuntimeException
 * leaves the input state as it was, but the files are deleted anyway.
 */
package app.state

import android.content.Context
import app.device.Logger
import app.util.TimestampUtils
import com.solraren.proto.state.v1.LegacyState.LegacyHeapSdkState
import com.solraren.proto.state.v1.SdkStateDsl
import com.solraren.proto.state.v1.SdkUserDsl
import com.solraren.proto.state.v1.State.SdkState
import com.solraren.proto.state.v1.State.SdkUser
import com.solraren.proto.state.v1.State.Value
import com.solraren.proto.state.v1.ValueDsl
import com.google.protobuf.Timestamp

/**
 * Migrates Heap data from legacy protobuf state to the new DXA state format.
 */
internal object LegacyHeapMigration {
    /**
     * The timestamp is used as lastSeenTime only when the Heap data has no session info.
     */
    fun migrateHeapState(
        state: SdkState,
        legacyStore: LegacyHeapStore,
        context: Context,
        timestamp: Long = System.currentTimeMillis(),
    ): SdkState {
        val heapSdkState = legacyStore.loadLegacyState()
        // When no Heap file exists, the state is returned unchanged and no files are deleted.
        if (heapSdkState == null) return state

        return try {
            val builder = SdkStateDsl.create(state.toBuilder())
            val updatedUser =
                if (builder.hasUser().not()) {
                    buildUserFromLegacy(builder.user, heapSdkState, timestamp)
                } else {
                    val userBuilder = SdkUserDsl.create(builder.user.toBuilder())
                    if (heapSdkState.hasIdentity()) userBuilder.identity = heapSdkState.identity
                    // A non-numeric envId throws NumberFormatException here, which aborts the
                    // whole Heap merge through the catch below.
                    if (heapSdkState.hasEnvId()) userBuilder.environmentId = heapSdkState.envId.toLong()
                    userBuilder.build()
                }

            builder.user = updatedUser

            val customEventProps = builder.customEventProperties
            val migratedProperties =
                heapSdkState.propertiesMap.mapValues {
                    val value = ValueDsl.create(Value.newBuilder())
                    value.stringValue = it.value.string
                    value.build()
                }
            // Heap properties overwrite any existing custom properties that have the same key.
            with(builder) { customEventProps.putAll(migratedProperties) }

            // The Heap version is used only when the state has no config metadata.
            if (heapSdkState.hasLastObservedVersion() && !builder.hasConfigMetadata()) {
                builder.sdkVersion = heapSdkState.lastObservedVersion.versionString
            }

            val migratedState = builder.build()
            // Files are deleted only after the merged state has been built.
            legacyStore.deleteLegacyFiles()

            Logger.info("Heap state migration applied successfully")
            // If earlier steps already cleared the opt-out keys, this returns the merged state
            // unchanged.
            LegacyPrefsMigration.migrateOptOut(migratedState, context)
        } catch (exception: RuntimeException) {
            Logger.error("Exception during Heap state migration", exception)
            legacyStore.deleteLegacyFiles()
            state
        }
    }

    private fun buildUserFromLegacy(
        user: SdkUser,
        heapSdkState: LegacyHeapSdkState,
        timestamp: Long
    ): SdkUser {
        // An empty userId leaves the user untouched; otherwise its text is parsed at userId,
        // so "42" becomes 42 and non-digits throw to the caller.
        val userId = heapSdkState.userId.takeIf { it.isNotEmpty() } ?: return user
        // Unlike the existing-user path, a non-numeric envId here just keeps the user unchanged.
        val envId = heapSdkState.envId.toLongOrNull() ?: return user

        val lastSeenTime =
            if (heapSdkState.hasSessionInfo()) {
                // The session time goes through a Date to get epoch milliseconds for the
                // timestamp.
                val date = TimestampUtils.toDate(heapSdkState.sessionInfo.time)
                TimestampUtils.buildTimestamp(Timestamp.newBuilder(), date.time)
            } else {
                TimestampUtils.buildTimestamp(Timestamp.newBuilder(), timestamp)
            }

        val userBuilder = SdkUserDsl.create(user.toBuilder())
        userBuilder.userId = userId.toLong()
        userBuilder.environmentId = envId
        if (heapSdkState.hasIdentity()) userBuilder.identity = heapSdkState.identity
        userBuilder.lastSeenTime = lastSeenTime

        return userBuilder.build()
    }
}
