/*
 * Rebuilds SDK state from older SharedPreferences data: an opt-out flag from either the current or
 * an older preferences file, and a user/session record from the current file. Each step takes a
 * state, returns a new one built from a copy, and leaves the input alone when its preconditions
 * fail. The opt-out step must run before the user/session step, because the latter removes every
 * PrefKey entry, including the opt-out key. Once data is read, the legacy keys are removed so the
 * migration is not repeated.
 */
package app.state

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.device.Logger
import app.device.hashVisitorId
import app.util.TimestampUtils
import com.solraren.proto.state.v1.SdkSessionDsl
import com.solraren.proto.state.v1.SdkStateDsl
import com.solraren.proto.state.v1.SdkUserDsl
import com.solraren.proto.state.v1.State
import com.solraren.proto.state.v1.State.SdkState.Status as OptStatus
import com.google.protobuf.Timestamp
import org.json.JSONException
import org.json.JSONObject

/**
 * Migrates legacy opt-out flags and user/session data from SharedPreferences and removes the
 * legacy prefs keys. When no legacy data is present, the incoming state is returned unchanged.
 */
internal object LegacyPrefsMigration {
    /**
     * Chooses one source: the current file only when the migrated marker is set, and the older
     * "cs" file only when it is not. If the marker is set but the current file has no opt-out key,
     * the older file is ignored.
     */
    internal fun migrateOptOut(state: State.SdkState, context: Context): State.SdkState {
        val currentPreferences: SharedPreferences =
            context.getSharedPreferences("SOLRAREN_SHARED_PREFS", MODE_PRIVATE)
        val oldCompatPrefs: SharedPreferences =
            context.getSharedPreferences("cs", MODE_PRIVATE)

        val migratedFromPrefsHelper =
            currentPreferences.getBoolean("IS_MIGRATED_FROM_PREFS_HELPER", false)
        val hasCurrentOptOut =
            currentPreferences.contains(PrefKey.IS_OPT_OUT.getKey())
        val hasOldSchemaOptOut =
            oldCompatPrefs.contains(PrefKey.CS_OPT_OUT.getKey())

        // This path leaves the keys in place, so a later call reads the same status again.
        if (migratedFromPrefsHelper && hasCurrentOptOut) {
            val builder = SdkStateDsl.create(state.toBuilder())
            builder.setStatus(readOptOutState(currentPreferences, PrefKey.IS_OPT_OUT.getKey()))
            return builder.build()
        }

        if (!migratedFromPrefsHelper && hasOldSchemaOptOut) {
            val optStatus = readOptOutState(oldCompatPrefs, PrefKey.CS_OPT_OUT.getKey())
            // The status is read before clearing, since clearing removes the CS_OPT_OUT key
            // itself.
            clearLegacyPrefs(oldCompatPrefs)
            val builder = SdkStateDsl.create(state.toBuilder())
            builder.setStatus(optStatus)
            return builder.build()
        }

        return state
    }

    internal fun migrateAll(state: State.SdkState, context: Context): State.SdkState {
        val withOptOut = migrateOptOut(state, context)
        // User/session migration clears IS_OPT_OUT from this same file, so this order keeps the
        // opt-out value from being lost.
        return migrateUserAndSession(withOptOut, context)
    }

    private fun migrateUserAndSession(state: State.SdkState, context: Context): State.SdkState {
        var migratedState = state
        val prefs = context.getSharedPreferences("SOLRAREN_SHARED_PREFS", MODE_PRIVATE)
        // A missing or blank user id becomes null and skips the whole user/session step.
        val userId = prefs.getString(PrefKey.USER_ID.getKey(), "")?.takeIf { it.isNotBlank() }
        // Stored as an int; -1 means absent, so a stored -1 is also treated as missing.
        val sessionId = prefs.getInt(PrefKey.SESSION_ID.getKey(), -1).toLong().takeIf { it != -1L }

        // Both values are required; otherwise the state is returned unchanged and nothing is
        // cleared.
        if (userId != null && sessionId != null) {
            try {
                // The user id entry holds JSON with "uid" and "timestamp"; a non-JSON string or a
                // missing field throws JSONException.
                val userJSONObject =
                    JSONObject(prefs.getString(PrefKey.USER_ID.getKey(), "") ?: "")

                val sdkStateBuilder = SdkStateDsl.create(state.toBuilder())

                val sdkUserBuilder = SdkUserDsl.create(sdkStateBuilder.user.toBuilder())
                sdkUserBuilder.visitorId = userJSONObject.getString("uid")
                sdkUserBuilder.userId = userJSONObject.getString("uid").hashVisitorId
                sdkUserBuilder.lastSeenTime =
                    TimestampUtils.buildTimestamp(Timestamp.newBuilder(), userJSONObject.getLong("timestamp"))

                val sdkSessionBuilder = SdkSessionDsl.create(sdkUserBuilder.session.toBuilder())
                sdkSessionBuilder.sessionNumber = sessionId
                // A missing screen number counts as 0 screens.
                sdkSessionBuilder.screenCount =
                    prefs.getInt(PrefKey.SCREEN_NUMBER.getKey(), 0).toLong()
                sdkSessionBuilder.lastEventTime =
                    TimestampUtils.toTimestamp(prefs.getLong(PrefKey.SCREEN_TIMESTAMP.getKey(), 0))

                sdkUserBuilder.session = sdkSessionBuilder.build()
                sdkUserBuilder.sessionCount = sessionId
                sdkStateBuilder.user = sdkUserBuilder.build()
                // With no stored version this becomes the string "-1".
                sdkStateBuilder.sessionId =
                    prefs
                        .getLong(PrefKey.LAST_APP_VERSION_NUMBER.getKey(), -1)
                        .toString()

                // Only a fully built state replaces the input; on a JSON failure the original
                // state is kept.
                migratedState = sdkStateBuilder.build()
            } catch (e: JSONException) {
                Logger.error("DXA state migration, Failed to deserialize user", e)
            }
            // Runs on both success and JSON failure, so a malformed record is not parsed again on
            // the next launch.
            clearLegacyPrefs(prefs)
        }

        return migratedState
    }

    /**
     * Removes every PrefKey key from whichever file it is given, whether or not that file uses
     * them; apply() writes to disk asynchronously.
     */
    private fun clearLegacyPrefs(preferences: SharedPreferences) {
        val edit: SharedPreferences.Editor = preferences.edit()
        PrefKey.values().forEach { prefKey -> edit.remove(prefKey.getKey()) }
        edit.apply()
    }

    /**
     * Example: a stored true gives EXPLICIT_OPT_OUT, a stored false gives EXPLICIT_OPT_IN, and an
     * absent key gives CONFIGURATION_BASED. Because of the contains check, the default true is
     * never used.
     */
    private fun readOptOutState(preferences: SharedPreferences, key: String): OptStatus =
        if (preferences.contains(key)) {
            if (preferences.getBoolean(key, true)) {
                OptStatus.EXPLICIT_OPT_OUT
            } else {
                OptStatus.EXPLICIT_OPT_IN
            }
        } else {
            OptStatus.CONFIGURATION_BASED
        }
}
