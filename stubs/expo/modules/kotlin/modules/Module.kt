/*
 * Stand-in for the Expo modules host's module base class: a module supplies its definition.
 */
package expo.modules.kotlin.modules

abstract class Module {
    abstract fun definition(): ModuleDefinitionData
}
