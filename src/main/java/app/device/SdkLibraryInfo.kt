/*
 * Describes an SDK library by name, version and platform, with an optional build number and
 * flavor. toString prints it under the label SDKLibraryInfo.
 */
package app.device

data class SdkLibraryInfo(
    val name: String,
    val version: String,
    val platform: String,
    val buildNumber: Int? = null,
    val flavor: String? = null,
) {
    override fun toString(): String =
        "SDKLibraryInfo(name=$name, version=$version, platform=$platform, buildNumber=$buildNumber, flavor=$flavor)"
}
