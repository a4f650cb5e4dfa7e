/*
 * Holds a snapshot of the SDK user: identifiers, custom event properties, optional project and
 * environment session state, and a partial batch header. Each nested type supplies a deepCopy, and
 * toBuilt chains these calls together so that every proto value is rebuilt rather than shared.
 * Branches that are null stay null.
 */
package app.analytics2

import com.solraren.proto.state.v1.State
import com.solraren.proto.state.v1.copy
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.copy
import com.google.protobuf.Timestamp
import com.google.protobuf.copy

/**
 * The class [SdkUser] holds information about the current user of the SDK.
 */
internal data class SdkUser(
    val javascriptCompatibleUserId: Long,
    val visitorId: String?,
    val identity: String?,
    val customEventProperties: Map<String, State.Value>,
    val dxaProject: DXAProject?,
    val paEnvironment: PAEnvironment?,
    val partialBatchHeader: BatchHeader?
) {
    internal data class DXAProject(
        val projectId: Long,
        val session: Session?
    ) {
        internal data class Session(
            val sessionNumber: Long,
            val lastScreenView: DXAScreenView?
        ) {
            /**
             * Only lastScreenView needs its own deepCopy; sessionNumber is a Long, which the
             * data-class copy carries over as it is.
             */
            fun deepCopy(): Session =
                copy(lastScreenView = lastScreenView?.deepCopy())
        }

        fun deepCopy(): DXAProject =
            copy(session = session?.deepCopy())
    }

    internal data class PAEnvironment(
        val environmentId: Long,
        val session: Session?
    ) {

        internal data class Session(
            val time: com.google.protobuf.Timestamp,
            val sessionId: Long,
            val unattributedScreenViewId: Long,
            val lastPageviewInfo: PageviewState.LastPageviewInfo,
            val expirationDateInMilliseconds: Long
        ) {
            /**
             * True when the last recorded pageview's screenViewId differs from
             * unattributedScreenViewId; for example, 7 against 7 gives false and 8 against 7 gives
             * true.
             */
            fun hasLastPageviewChanged() =
                lastPageviewInfo.screenViewId != unattributedScreenViewId

            /**
             * sessionId, unattributedScreenViewId and expirationDateInMilliseconds are Longs that
             * the shallow copy already duplicates, so only time and lastPageviewInfo are rebuilt.
             */
            fun deepCopy(): Session =
                copy(
                    // Proto types should be copied to avoid problems with shared data
                    time = time.copy { },
                    lastPageviewInfo = lastPageviewInfo.deepCopy()
                )
        }

        fun deepCopy(): PAEnvironment =
            copy(session = session?.deepCopy())
    }

    /**
     * @return a deep copy of this [SdkUser]
     *
     * Every proto field is rebuilt from a fresh builder so that the copy
     * does not share mutable data with the original.
     */
    fun toBuilt(): SdkUser {
        // Keys are reused and each State.Value is rebuilt through the proto Kotlin DSL copy with
        // no changes; an empty map gives an empty map.
        val builtCustomEventProperties = customEventProperties.mapValues { entry ->
            entry.value.copy { }
        }

        // The Long and String fields are immutable, so the copy shares them with the original.
        return SdkUser(
            javascriptCompatibleUserId = this.javascriptCompatibleUserId,
            visitorId = this.visitorId,
            identity = this.identity,
            customEventProperties = builtCustomEventProperties,
            dxaProject = this.dxaProject?.deepCopy(),
            paEnvironment =  this.paEnvironment?.deepCopy(),
            partialBatchHeader =  this.partialBatchHeader?.let {
                // An empty copy block returns an unchanged, separately built header.
                it.copy { }
            }

        )
    }
}
