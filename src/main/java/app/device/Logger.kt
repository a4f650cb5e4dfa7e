/*
 * Filters messages by a minimum level and writes them either to logcat or to standard output,
 * always under one fixed tag.
 */
package app.device

import android.util.Log

object Logger {
    /**
     * The values are the android.util.Log priorities, from VERBOSE 2 up to ASSERT 7, so comparing
     * them orders the messages by severity.
     */
    enum class LogLevel(val value: Int) {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        ASSERT(Log.ASSERT),
    }

    // Toggle output mode; set to false to use Android Log (logcat)
    private var useStdout: Boolean = false

    // Minimum log level to print
    private var minLevel: LogLevel = LogLevel.DEBUG

    private fun log(level: LogLevel, tag: String, message: String, throwable: Throwable? = null) {
        // With the DEBUG minimum, VERBOSE (2 < 3) is dropped and every other level passes.
        if (level.value < minLevel.value) return

        val threadName = Thread.currentThread().name
        val formatted = "[$threadName]: $message"

        // Only the stdout path adds the thread name, and the logcat path sends ASSERT to Log.wtf.
        if (useStdout) {
            println("$tag (${level.name}): $formatted")
            throwable?.printStackTrace(System.out)
        } else {
            when (level) {
                LogLevel.VERBOSE -> Log.v(tag, message, throwable)
                LogLevel.DEBUG -> Log.d(tag, message, throwable)
                LogLevel.INFO -> Log.i(tag, message, throwable)
                LogLevel.WARN -> Log.w(tag, message, throwable)
                LogLevel.ERROR -> Log.e(tag, message, throwable)
                LogLevel.ASSERT -> Log.wtf(tag, message, throwable)
            }
        }
    }

    /**
     * Each shortcut logs under the tag "CSQ". The overloads below also pass a throwable, which may
     * be null.
     */
    fun debug(message: String) = log(LogLevel.DEBUG, "CSQ", message)

    fun error(message: String) = log(LogLevel.ERROR, "CSQ", message)

    fun info(message: String) = log(LogLevel.INFO, "CSQ", message)

    fun verbose(message: String) = log(LogLevel.VERBOSE, "CSQ", message)

    fun warn(message: String) = log(LogLevel.WARN, "CSQ", message)

    fun log(message: String) = log(LogLevel.DEBUG, "CSQ", message)

    fun warn(
        message: String,
        throwable: Throwable?,
    ) = log(LogLevel.WARN, "CSQ", message, throwable)

    fun error(
        message: String,
        throwable: Throwable?,
    ) = log(LogLevel.ERROR, "CSQ", message, throwable)

    fun debug(
        message: String,
        throwable: Throwable?,
    ) = log(LogLevel.DEBUG, "CSQ", message, throwable)
}
