/*
 * Holds the host app's name, package identity, version and SDK levels as one immutable value.
 */
package app.device

data class ApplicationInfo(
    val appName: String,
    val packageName: String,
    val versionString: String,
    val versionCode: Long,
    val applicationId: String,
    val minSdkVersion: Int,
    val targetSdkVersion: Int,
    val compileSdkVersion: Int,
    val kotlinVersion: String,
)
