/*
 * Stand-in for the Expo modules host's module definition builder, made for the module it defines.
 */
package expo.modules.kotlin.modules

class ModuleDefinitionBuilder(module: Module) : InternalModuleDefinitionBuilder()
