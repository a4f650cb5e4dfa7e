/*
 * A tracked pageview: the session and pageview it was given, and what it was tracked with (source
 * library, bridge, properties, fragment and the screen view handed to the state), so it can be
 * found again by its screen view and rebuilt.
 */
package pageview

import app.analytics2.ScreenView
import io.heap.core.api.plugin.contract.RuntimeBridge
import io.heap.core.common.proto.CommonProtos.LibraryInfo
import io.heap.core.common.proto.CommonProtos.PageviewInfo
import io.heap.core.common.proto.CommonProtos.SessionInfo

data class PageviewResult(
    val session: SessionInfo,
    val pageview: PageviewInfo,
    val sourceLibraryInfo: LibraryInfo?,
    val bridge: RuntimeBridge?,
    val properties: PageviewProperties?,
    val fragment: Any?,
    val screenView: ScreenView,
)
