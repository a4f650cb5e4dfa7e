/*
 * Stand-in for the Expo modules host's definition builder base: Name(name) names the module,
 * buildModule() builds the definition.
 */
package expo.modules.kotlin.modules

abstract class InternalModuleDefinitionBuilder {
    private lateinit var name: String

    fun Name(name: String) {
        this.name = name
    }

    fun buildModule(): ModuleDefinitionData = ModuleDefinitionData(name)
}
