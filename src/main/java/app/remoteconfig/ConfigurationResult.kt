/*
 * Outcomes of one download: a body with its eTag, a 304 match, or nothing usable.
 */
package app.remoteconfig

/**
 * Public and internal outcomes for startup and background remote config refreshes.
 */
sealed class ConfigurationResult {
    data class Success(val config: String, val eTag: String) : ConfigurationResult()
    object Unavailable : ConfigurationResult()
    object NotModified : ConfigurationResult()
}
