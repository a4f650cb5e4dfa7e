/*
 * Gives the build settings of this library to code that must not read constants directly, so a
 * caller can be handed another wrapper. environment names the backend the build talks to; only
 * "qa" builds send the uid header with config requests.
 */
package app.device

class BuildConfigWrapper {
    fun environment(): String = ENVIRONMENT

    companion object {
        private const val ENVIRONMENT = "production"
    }
}
