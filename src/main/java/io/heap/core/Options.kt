/*
 * The options a host app passes to startRecording. Both need an entitlement of the environment
 * when they differ from their defaults; without it they are put back to the defaults.
 */
package io.heap.core

data class Options(
    /**
     * Days of stored data kept back from the last activity before pruning.
     */
    val pruningLookBackWindow: Int = 6,
    /**
     * Properties that every new session starts with.
     */
    val initialSessionMetadata: Map<String, String> = defaultSessionMetadata(),
) {
    companion object {
        /**
         * Sessions start without properties of their own.
         */
        fun defaultSessionMetadata(): Map<String, String> = emptyMap()
    }
}
