/*
 * Supplies a module definition that registers the name DevMenuModule and nothing more.
 */
package devmenu

import androidx.tracing.Trace
import expo.modules.kotlin.modules.InternalModuleDefinitionBuilder
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.ModuleDefinitionData

class DevMenuModule : Module() {
    // Builds the module definition inside a trace section
    override fun definition(): ModuleDefinitionData {
        Trace.beginSection("[ExpoModulesCore] ${javaClass}.ModuleDefinition")
        try {
            val builder: InternalModuleDefinitionBuilder = ModuleDefinitionBuilder(this)
            builder.Name("DevMenuModule")
            return builder.buildModule()
        } finally {
            // Sits in finally so it pairs with the opening call even when building throws.
            Trace.endSection()
        }
    }
}
