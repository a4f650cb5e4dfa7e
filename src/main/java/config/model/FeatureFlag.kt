/*
 * The feature flags this SDK knows, each with the name it carries in the remote configuration's
 * feature_flags list.
 */
package config.model

enum class FeatureFlag(private val flagName: String) {
    /** Starts the data-source (v3) configuration and core hierarchy outside manual sessions. */
    ENABLE_UCSQ("enable_ucsq");

    fun getName(): String = flagName
}
