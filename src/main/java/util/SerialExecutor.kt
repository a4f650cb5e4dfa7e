/*
 * Runs queued tasks one at a time, in the order they were queued, on a thread of its own. A task
 * that throws is logged and does not stop the tasks after it.
 */
package util

import app.device.Logger
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class SerialExecutor {
    private val executor: Executor = Executors.newSingleThreadExecutor()

    fun execute(task: () -> Unit) {
        executor.execute {
            try {
                task()
            } catch (e: Exception) {
                Logger.error("A queued SDK task failed.", e)
            }
        }
    }
}
