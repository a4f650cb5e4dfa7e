/*
 * The SDK's built-in settings: the configuration in effect before the host app records for an
 * environment of its own, whose project names no environment (id 0).
 */
package settings

object ConfigStore {
    class Project(private val environmentId: Long) {
        fun getEnvironmentId(): Long = environmentId
    }

    class Config(private val project: Project) {
        fun getProject(): Project = project
    }

    private val default = Config(Project(environmentId = 0L))

    fun defaultConfig(): Config = default
}
