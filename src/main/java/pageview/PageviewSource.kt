/*
 * Names the library that tracks a pageview or an event, and carries its library info; both may
 * be missing.
 */
package pageview

import io.heap.core.common.proto.CommonProtos.LibraryInfo

data class PageviewSource(
    val name: String?,
    val libraryInfo: LibraryInfo?,
)
