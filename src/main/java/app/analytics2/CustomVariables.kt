/*
 * Groups the indexed name-value custom variable attached to screen views.
 */
package app.analytics2

sealed class CustomVariables {
    abstract val currentScreenViewName: String

    /**
     * Class for custom variable
     */
    data class CustomVariable(val index: Int, val name: String, val value: String) {
        fun duplicate(): CustomVariable = this.copy()
    }
}
