/*
 * Answers whether a known feature flag is switched on in a project configuration: the configuration
 * must list a flag of that name, and that entry must be enabled. A flag the configuration does not
 * list is off.
 */
package app.remoteconfig

import com.solraren.proto.state.v1.RemoteConfig
import config.model.FeatureFlag

internal object FeatureFlagChecker {
    /**
     * userId is the user the check is made for; the flags carry no per-user rollout, so every user
     * gets the same answer.
     */
    fun isEnabled(projectConfig: RemoteConfig.ProjectConfig, flag: FeatureFlag, userId: String?): Boolean =
        projectConfig.featureFlagsList.any { it.name == flag.getName() && it.enabled }
}
