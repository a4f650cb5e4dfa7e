/*
 * The features of an environment that need an entitlement, each under the name the entitlement
 * server knows it by.
 */
package features

enum class EntitlementFeature(val key: String) {
    PRUNING_WINDOW_OPTION("pruning_window_option"),
    INITIAL_METADATA_OPTION("initial_metadata_option"),
}
