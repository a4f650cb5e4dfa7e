/*
 * Supplies a module definition that registers the name DevMenuModule and nothing more.
 */
package devmenu

import Ud.c_2
import Ud.d_2
import Ud.e_2

class DevMenuModule : c_2() {
    // Builds the module definition inside a trace section
    override fun definition(): e_2 {
        a2.a_2.c("[ExpoModulesCore] ${javaClass}.ModuleDefinition")
        try {
            val builder: Ud.a_2 = d_2(this)
            builder.t("DevMenuModule")
            return builder.v()
        } finally {
            // Sits in finally so it pairs with the opening call even when building throws.
            a2.a_2.f()
        }
    }
}
