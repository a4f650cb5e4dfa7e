/*
 * Collects ProjectConfig messages into a ProjectConfigurations builder. Create supplies the
 * builder, each addProjectConfig call appends in call order, and build returns the collected list.
 */
package com.solraren.proto.state.v1

public class ProjectConfigurationsDsl private constructor(
  private val builder: RemoteConfig.RemoteConfiguration.ProjectConfigurations.Builder,
) {
  public fun build(): RemoteConfig.RemoteConfiguration.ProjectConfigurations = builder.build()

  public companion object {
    @JvmName(name = "create")
    @PublishedApi
    internal fun create(builder: RemoteConfig.RemoteConfiguration.ProjectConfigurations.Builder):
        ProjectConfigurationsDsl = ProjectConfigurationsDsl(builder)
  }

  /**
   * Appends rather than replaces, so passing the same config twice stores it twice.
   */
  public fun addProjectConfig(`value`: RemoteConfig.ProjectConfig) {
    builder.addProjectConfig(`value`)
  }
}
