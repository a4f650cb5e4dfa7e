/*
 * Takes the unexpected throwables that the SDK's own entry points catch. A reported throwable is
 * logged and turns the SDK off for the rest of the process: isDisabled then reads true, callers
 * stop doing work, and every registered Bailable is told to let go of its resources.
 */
package errors

import app.device.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object ErrorReporter {
    /**
     * Something that holds resources and can drop them once the SDK is disabled.
     */
    interface Bailable {
        fun bail()
    }

    private val disabled = AtomicBoolean(false)
    private val bailables = CopyOnWriteArrayList<Bailable>()

    fun isDisabled(): Boolean = disabled.get()

    fun register(bailable: Bailable) {
        bailables.add(bailable)
    }

    fun report(throwable: Throwable) {
        Logger.error("The SDK hit an unexpected error and is disabled: ${throwable.message}", throwable)
        disabled.set(true)
        bailables.forEach { it.bail() }
    }
}
