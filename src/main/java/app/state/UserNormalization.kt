/*
 * Brings a user about to be written back into a consistent shape.
 */
package app.state

import com.solraren.proto.state.v1.SdkUserDsl

/**
 * The session's last-seen time never lies before its start: an earlier one is moved up to the
 * start.
 */
fun SdkUserDsl.normalize() {
    if (sessionLastSeenMillis < sessionStartMillis) sessionLastSeenMillis = sessionStartMillis
}
