/*
 * Wraps a ScreenViewKind source with what was derived from it: a pageview, a legacy DXA view, and the
 * protobuf batch header, metadata and ScreenviewInfo it arrived with. Only source is a constructor
 * property, so equals, hashCode and copy() consider source alone, and the other fields are set
 * after construction.
 */
package app.analytics2

import app.mapping.ScreenviewMapper
import android.net.Uri
import com.solraren.proto.state.v1.State.Value
import com.solraren.proto.state.v1.ValueDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.BatchHeaderDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.ScreenviewInfoDsl
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.google.protobuf.Timestamp
import com.google.protobuf.copy

/**
 * View shown on screen.
 */
data class ScreenView(
    /**
     * Source of this screen view
     */
    val source: ScreenViewKind,
) {
    /**
     * Pageview info
     */
    var pageview: PAPageviewInfo? = null

    /**
     * Legacy DXA screen view data
     */
    var dxaScreenView: DXAScreenView? = null

    /**
     * The source batch header
     */
    var batchHeader: BatchHeader? = null
        /**
         * Readable from anywhere but assignable only within this module, like metadata and
         * screenViewInfo below.
         */
        internal set

    /**
     * The source metadata
     */
    internal var metadata: SdkUser? = null
        internal set

    /**
     * The source ScreenviewInfo
     */
    var screenViewInfo: ScreenviewInfo? = null
        internal set

    var timestampMillis: Long? = null

    /**
     * copy() leaves every body field at its null default, so each one is assigned again on the new
     * instance inside the also block.
     */
    fun deepCopy(): ScreenView =
        copy(
            source = source.copy(),
        ).also { screenView ->

            screenView.pageview = pageview?.deepCopy()
            screenView.dxaScreenView = dxaScreenView?.deepCopy()
            // Protobuf messages are rebuilt from their builders through the generated DSL, as
            // ScreenviewInfo is below.
            screenView.batchHeader = batchHeader?.let { BatchHeaderDsl.create(it.toBuilder()).build() }
            screenView.metadata = metadata?.toBuilt()
            screenView.screenViewInfo = screenViewInfo?.let { ScreenviewInfoDsl.create(it.toBuilder()).build() }
            screenView.timestampMillis = timestampMillis
        }

    /**
     * Pageview data keyed by a numeric id and a start timestamp; every other field is optional and
     * defaults to null or an empty map.
     */
    data class PAPageviewInfo(
        /**
         * Pageview Id
         */
        val id: Long,
        /**
         * Pageview timestamp
         */
        val time: Timestamp,
        /**
         * Pageview class/component name
         */
        val componentOrClassName: String? = null,
        /**
         * Title of the page
         */
        val title: String? = null,
        val uri: Uri? = null,
        /**
         * Properties attached to the pageview, such as custom variables
         */
        val properties: Map<String, Value> = emptyMap(),
        /**
         * Properties from the library originating the pageview
         */
        val sourceProperties: Map<String, Value> = emptyMap(),
        /**
         * The internal representation of the pageview
         */
        val source: ScreenViewKind? = null,
    ) {
        /**
         * The id comes from the screen view's event id; class name and title stay null unless
         * hasComponentOrClassName() or hasTitle() report them set, so an unset protobuf field
         * never appears as its default value. The URI is taken from source.
         */
        constructor(
            screenViewInfo: ScreenviewInfo,
            source: ScreenViewKind,
        ) : this(
            id = screenViewInfo.id.eventId,
            time = screenViewInfo.screenStartTime,
            componentOrClassName = screenViewInfo.componentOrClassName.takeIf { screenViewInfo.hasComponentOrClassName() },
            title = screenViewInfo.title.takeIf { screenViewInfo.hasTitle() },
            uri = source.uri,
            properties = screenViewInfo.customVariablesList.toVariableMap(),
            sourceProperties = ScreenviewMapper.mapSourceProperties(screenViewInfo.sourcePropertiesMap),
            source = source,
        )

        /**
         * Rebuilds the timestamp, URI, each property value and source, while id, class name and
         * title are carried over by copy().
         */
        fun deepCopy(): PAPageviewInfo =
            copy(
                time = time.copy { },
                uri = uri?.let { Uri.parse(it.toString()) },
                properties = properties.mapValues { (_, prop) -> ValueDsl.create(prop.toBuilder()).build() },
                sourceProperties = sourceProperties.mapValues { (_, prop) -> ValueDsl.create(prop.toBuilder()).build() },
                source = source?.copy(),
            )
    }

    /**
     * Empty, so extension members can be declared on ScreenView.Companion.
     */
    companion object
}
