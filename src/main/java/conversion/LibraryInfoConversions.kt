/*
 * Moves library facts between the SDK's own SdkLibraryInfo and the Heap LibraryInfo message:
 * name, version and platform pass through unchanged.
 */
package conversion

import app.device.SdkLibraryInfo
import io.heap.core.common.proto.CommonProtos.LibraryInfo

fun LibraryInfo.toSdkLibraryInfo(): SdkLibraryInfo =
    SdkLibraryInfo(name = name, version = version, platform = platform)

fun SdkLibraryInfo.toLibraryInfo(): LibraryInfo =
    LibraryInfo.newBuilder()
        .setName(name)
        .setVersion(version)
        .setPlatform(platform)
        .build()
