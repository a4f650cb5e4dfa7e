/*
 * Groups a DSL wrapper for RemoteConfig.RemoteConfiguration inside an object namespace. Its
 * setters forward to one private builder, and build returns a message holding whatever was set up
 * to that point.
 */
package com.solraren.proto.state.v1

public object RemoteConfigDsl {
  public class RemoteConfigurationDsl private constructor(
    private val builder: RemoteConfig.RemoteConfiguration.Builder,
  ) {
    public fun build(): RemoteConfig.RemoteConfiguration = builder.build()

    public fun setVersion(value: Long) {
      builder.setVersion(value)
    }
    public var version: Long get() = builder.getVersion(); @JvmName("versionValue") set(value) = setVersion(value)

    public fun setConfigName(value: String) {
      builder.setConfigName(value)
    }
    public var configName: String get() = builder.getConfigName(); @JvmName("configNameValue") set(value) = setConfigName(value)

    public var dataSourceId: Long get() = builder.getDataSourceId(); set(value) {
      builder.setDataSourceId(value)
    }

    public fun setProjectConfigurations(value: RemoteConfig.RemoteConfiguration.ProjectConfigurations) {
      builder.setProjectConfigurations(value)
    }
    public var projectConfigurations: RemoteConfig.RemoteConfiguration.ProjectConfigurations get() = builder.getProjectConfigurations(); @JvmName("projectConfigurationsValue") set(value) = setProjectConfigurations(value)

    public companion object {
      @JvmName(name = "create")
      @PublishedApi
      internal fun create(builder: RemoteConfig.RemoteConfiguration.Builder): RemoteConfigurationDsl =
          RemoteConfigurationDsl(builder)
    }
  }
}
