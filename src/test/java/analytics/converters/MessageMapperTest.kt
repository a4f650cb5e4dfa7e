/*
 * Checks MessageMapper.fillMessage, which turns one unified analytics Event and its BatchHeader
 * into a TrackProtos.Message. Every case builds its event through map on the shared header and
 * reads the built message back. Each case changes only the event time, whether a screen view is
 * attached, the header and the event kind. A null result means the mapper made no message from
 * that event.
 */
package analytics.converters

import com.google.protobuf.Empty
import com.google.protobuf.Timestamp
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ApplicationInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EnvironmentInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.EventIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.LibraryInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.URL
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.UserIdentifier
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.Value
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.ScreenviewInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.SessionInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsContextProtos.UserInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.BatchHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventHeader
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventInfo
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.AppVersionChangeEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.CustomEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.InteractionEvent
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEventsProtos.ScreenviewStartEvent
import io.heap.core.common.proto.CommonProtos
import io.heap.core.common.proto.TrackProtos
import io.heap.core.common.proto.TrackProtos.Interaction.BuiltinKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageMapperTest {
    /**
     * Splits milliseconds into whole seconds and nanos for the remainder, so 11_500 becomes 11 s
     * and 500_000_000 ns.
     */
    private fun ts(ms: Long) = Timestamp.newBuilder().setSeconds(ms / 1000).setNanos((ms % 1000).toInt() * 1_000_000).build()

    /**
     * The assertions check these values again: environment 42 with flags 9, user ann with numeric
     * id 7 and string id v, and session 5 with index 2 started at 10_000 ms. The header also
     * carries library 2.0 and app 3.1.
     */
    private val header = BatchHeader.newBuilder()
        .setEnvironmentInfo(EnvironmentInfo.newBuilder().setEnvironmentId(42).setFlags(9))
        .setUserInfo(UserInfo.newBuilder().setUserId("ann").setUserIdentifier(UserIdentifier.newBuilder().setNumericId(7).setStringId("v")))
        .setSessionInfo(SessionInfo.newBuilder().setIndex(2).setSessionStartTime(ts(10_000)).setId(EventIdentifier.newBuilder().setEventId(5)))
        .setLibraryInfo(LibraryInfo.newBuilder().setLibraryVersion("2.0"))
        .setApplicationInfo(ApplicationInfo.newBuilder().setAppVersion("3.1"))
        .build()
    /**
     * The library handed to the mapper; the message's library version asserted below is the
     * header's 2.0, not this 1.0.
     */
    private val library = CommonProtos.LibraryInfo.newBuilder().setName("sdk").setVersion("1.0").build()

    /**
     * Every event gets id 99. When screenview is true, it also gets screen view index 3, started
     * at 11_000 ms, titled Cart, with a URL. A null from fillMessage passes through as null.
     */
    private fun map(time: Long, screenview: Boolean, batchHeader: BatchHeader = header, kind: Event.Builder.() -> Unit) =
        MessageMapper.fillMessage(TrackProtos.Message.newBuilder(), Event.newBuilder().apply {
            setHeader(EventHeader.newBuilder().setEventInfo(EventInfo.newBuilder().setTime(ts(time)).setId(EventIdentifier.newBuilder().setEventId(99)))
                .apply { if (screenview) setScreenviewInfo(ScreenviewInfo.newBuilder().setIndex(3).setScreenStartTime(ts(11_000)).setTitle("Cart")
                    .setUrl(URL.newBuilder().setProtocol("https").setHost("shop.example").setPath("/cart").setFragment("top"))) })
            kind()
        }.build(), batchHeader, library)?.build()

    @Test
    fun eachHandledKindGetsItsPayloadWithTheSharedFieldsAndCsPath() {
        val custom = map(11_500, true) { setCustomEvent(CustomEvent.newBuilder().setName("purchase").putProperties("k", Value.newBuilder().setString("v").build())) }!!
        // The message's user id is the header's numeric id, and its identity is the header's user
        // id.
        assertEquals(listOf("42", "7", "ann", "99", "2.0", "5"), listOf(custom.envId, custom.userId, custom.identity, custom.id, custom.library.version, custom.sessionInfo.id))
        assertEquals("purchase", custom.event.custom.name)
        assertEquals("v", custom.event.custom.propertiesMap.getValue("k").string)
        assertEquals("Cart", custom.pageviewInfo.title)
        val url = custom.pageviewInfo.url
        assertEquals(listOf("shop.example", "/cart", "top"), listOf(url.domain, url.path, url.hash))
        // The cs path joins, with each slash URL-encoded as %2F, the flags 9, string id v, session
        // index 2, screen view index 3 and the time into the screen view: 11_500 minus 11_000
        // gives 500.
        assertEquals("cs:9%2Fv%2F2%2F3%2F500", custom.csPath)

        val session = map(10_200, false) { setSessionStart(Empty.getDefaultInstance()) }!!
        assertTrue(session.hasSession())
        assertFalse(session.hasPageviewInfo())
        // Without a screen view the fourth part is 1, and the offset counts from the session
        // start: 10_200 minus 10_000 gives 200.
        assertEquals("cs:9%2Fv%2F2%2F1%2F200", session.csPath)

        val click = map(12_000, true) { setClick(InteractionEvent.newBuilder().setPlaceholderText("Email").setPageIndex(4)) }!!.event.interaction
        assertEquals(BuiltinKind.BUILTIN_KIND_CLICK, click.builtin)
        // A click keeps its placeholder text and page index as string properties, so page index 4
        // is read back as "4".
        assertEquals(listOf("Email", "4"), listOf("placeholder_text", "page_index").map { click.propertiesMap.getValue(it).string })
        // Unlike a click, a scroll view page is sent as a custom interaction.
        assertEquals("scroll_view_page", map(12_000, true) { setScrollViewPage(InteractionEvent.getDefaultInstance()) }!!.event.interaction.custom)

        val version = map(12_000, false) { setAppVersionChange(AppVersionChangeEvent.getDefaultInstance()) }!!.event.versionChange
        // The current version is the header's app version, and no previous version is set.
        assertEquals("3.1", version.currentVersion.appVersion)
        assertFalse(version.hasPreviousVersion())
        assertTrue(map(12_000, true) { setScreenviewStart(ScreenviewStartEvent.getDefaultInstance()) }!!.hasPageview())

        // An app show event gives no message, and any event also gives none when the header lacks
        // environment info.
        assertNull(map(12_000, true) { setAppShow(Empty.getDefaultInstance()) })
        assertNull(map(12_000, true, header.toBuilder().clearEnvironmentInfo().build()) { setSessionStart(Empty.getDefaultInstance()) })
        val noProject = header.toBuilder().setEnvironmentInfo(EnvironmentInfo.newBuilder().setEnvironmentId(42)).build()
        // Environment info without flags still yields a message, but its cs path is empty.
        assertEquals("", map(12_000, true, noProject) { setSessionStart(Empty.getDefaultInstance()) }!!.csPath)
    }
}
