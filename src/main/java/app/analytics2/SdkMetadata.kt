/*
 * Holds the string forms of the identifiers that toSdkMetadata extracts; any of them may be null.
 */
package app.analytics2

data class SdkMetadata(
    val projectId: String?,
    val environmentId: String?,
    val userId: String?,
    val identity: String?,
    val sessionId: String?,
)
