/*
 * Stand-in for the Expo modules host's definition builder base (minified Ud.a_2): t(name) names
 * the module, v() builds the definition.
 */
package Ud

abstract class a_2 {
    private lateinit var name: String

    fun t(name: String) {
        this.name = name
    }

    fun v(): e_2 = e_2(name)
}
