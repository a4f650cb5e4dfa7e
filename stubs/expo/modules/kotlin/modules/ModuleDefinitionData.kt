/*
 * Stand-in for the Expo modules host's module definition, the data a builder returns.
 */
package expo.modules.kotlin.modules

class ModuleDefinitionData(val name: String)
