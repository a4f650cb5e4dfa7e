/*
 * Drops what the Heap store no longer needs: users and sessions that were not active since their
 * cutoff, with everything stored under them. The active user and session always stay.
 */
package storage

import java.util.Date

interface DataStorePruneService {
    fun prune(
        environmentId: String,
        activeUserId: String,
        activeSessionId: String,
        userCutoff: Date,
        sessionCutoff: Date
    )

    interface Provider {
        fun create(): DataStorePruneService
    }
}
