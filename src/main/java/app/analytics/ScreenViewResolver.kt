/*
 * Decides whether a screen view goes out with an event, and with which state and commit time.
 * resolve takes a live state copy and rejects repeats and non-tracking states. It then uses the
 * event's own timestamp when the event's session matches the unexpired persisted one; otherwise it
 * uses the time that recordCommitTime stored for that session. Both collections are concurrent and
 * shared by these two paths.
 */
package app.analytics

import app.analytics2.SdkState
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import sdk.state.SdkStateManager
import sdk.time.toDate
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves screen views for event emission.
 *
 * ## Invariants
 *
 * - A [ScreenviewInfo] must only be emitted once via deduplication
 * - Only the latest commit time is kept per session
 */
internal class ScreenViewResolver(private val stateManager: SdkStateManager) {

  /**
   * Entries are never removed, so each screen view is resolved at most once per instance.
   */
  private val seenScreenViews: MutableSet<ScreenviewInfo> =
      Collections.newSetFromMap(ConcurrentHashMap())

  private val lastCommittedTimes: ConcurrentHashMap<SessionInfo, Date> = ConcurrentHashMap()

  /**
   * Resolves the screen view to emit along with an event, if any.
   *
   * @param screenViewInfo The current screen view info from the state
   * @param batchHeader The event's batch header (for session matching)
   * @param timestamp The timestamp of the event being processed
   * @param isPreloadedStartScreenview Allows the emission even when the state is not tracking
   * @return A pair of (state, commitTime) if screen view should be emitted, null otherwise
   */
  fun resolve(
      screenViewInfo: ScreenviewInfo,
      batchHeader: BatchHeader,
      timestamp: Date,
      isPreloadedStartScreenview: Boolean,
  ): Pair<SdkState, Date>? {
    val liveState = stateManager.copyLiveState(timestamp.time)

    if (screenViewInfo in seenScreenViews || !(liveState.isTracking || isPreloadedStartScreenview))
      return null

    // Added before the commit time is known, so a null result below still consumes this screen
    // view.
    if (!seenScreenViews.add(screenViewInfo)) return null

    // Id of the persisted session, only while it has not expired at the event's time
    val activeSessionId =
        liveState.persistedState
            .takeIf { it.hasUser() }?.user
            ?.takeIf { it.hasSession() }?.session
            ?.let { session ->
              if (session.endTime.toDate().after(timestamp)) {
                session.sessionId
              } else {
                null
              }
            }
    val sessionIdFromEvent = batchHeader.sessionInfo.id.eventId

    // With no unexpired session, isSameSession is false. An expiration equal to the event time
    // counts as expired because after() is strict.
    val commitTime =
        resolveCommitTime(
            isSameSession = activeSessionId?.let { sessionIdFromEvent == it } ?: false,
            batchHeader = batchHeader,
            timestamp,
        )

    return commitTime?.let { liveState to it }
  }

  /** Tracks a commit time for emitting a screen view on the next event */
  fun recordCommitTime(batchHeader: BatchHeader, timestamp: Date) {
    val sessionKey = batchHeader.sessionInfo
    // Keep only the latest commit timestamp per session
    while (true) {
      val existing = lastCommittedTimes[sessionKey]
      // Only a strictly newer time is written. With 10:00 stored, an incoming 10:05 replaces it,
      // while an incoming 10:00 or earlier leaves it.
      if (existing == null || existing < timestamp) {
        // putIfAbsent and replace fail if another thread wrote first; the loop then re-reads and
        // compares again.
        if (existing == null) {
          if (lastCommittedTimes.putIfAbsent(sessionKey, timestamp) == null) break
        } else {
          if (lastCommittedTimes.replace(sessionKey, existing, timestamp)) break
        }
      } else {
        break
      }
    }
  }

  private fun resolveCommitTime(
      isSameSession: Boolean,
      batchHeader: BatchHeader,
      eventTimestamp: Date,
  ): Date? {
    if (isSameSession) {
      return eventTimestamp
    }
    // A different session with nothing recorded yields null, so resolve emits nothing.
    val lastCommitTime = lastCommittedTimes[batchHeader.sessionInfo] ?: return null

    return maxOf(lastCommitTime, eventTimestamp)
  }
}
