/*
 * Serialises all database work onto one daemon thread. Construction queues a first task that
 * records that thread, opens the database and releases openLatch; later tasks wait up to 15
 * seconds on the latch before running their block. execute and query run the block inline when
 * already on the database thread, and otherwise submit it and block until it finishes. Exceptions
 * go to the caller's handler, and query falls back to defaultValue when the handler also fails.
 */
package pelrarex

import android.database.sqlite.SQLiteDatabase
import app.device.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class DatabaseExecutor(private val openDatabase: () -> SQLiteDatabase) {
    // thread of the single-thread executor, set when it first runs
    @Volatile
    private var dbThread: Thread? = null
    /**
     * Counted down in finally, so waiting tasks proceed even if opening the database threw.
     */
    private val openLatch = CountDownLatch(1)

    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { r -> newDbThread(r) }

    init {
        runCatching {
            executor.execute {
                dbThread = Thread.currentThread()
                try {
                    // open database on the db thread
                    getDatabase().isOpen
                } finally {
                    openLatch.countDown()
                }
            }
        }.onFailure { t ->
            Logger.error("Failed to execute single thread executor", t)
        }
    }

    private fun getDatabase(): SQLiteDatabase {
        return openDatabase()
    }

    fun isDbThread(): Boolean {
        return Thread.currentThread() === dbThread
    }

    fun execute(
        handleDbExceptionBlock: (Throwable, SQLiteDatabase) -> Unit,
        block: (SQLiteDatabase) -> Unit,
    ) {
        // Running inline here matters: submitting from the executor's only thread and then waiting
        // on the future would never finish.
        if (isDbThread()) {
            // already on the db thread
            runCatching {
                block(getDatabase())
            }.onFailure { t ->
                runCatching {
                    handleDbExceptionBlock(t, getDatabase())
                }
            }
        } else {
            // run the block on the db thread
            val future =
                executor.submit<Unit> {
                    try {
                        // The await result is ignored, so after 15 seconds the block runs whether
                        // or not the database opened.
                        openLatch.await(DATABASE_OPERATIONS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        block(getDatabase())
                    } catch (t: Throwable) {
                        // If the handler throws here, future.get fails and the handler runs again
                        // with the wrapping ExecutionException.
                        handleDbExceptionBlock(t, getDatabase())
                    }
                }
            runCatching {
                // Blocks the calling thread with no timeout until the task ends.
                future.get()
            }.onFailure { t ->
                runCatching {
                    handleDbExceptionBlock(t, getDatabase())
                }
            }
        }
    }

    fun <T> query(
        defaultValue: T,
        handleDbExceptionBlock: (Throwable, SQLiteDatabase) -> T,
        block: (SQLiteDatabase) -> T,
    ): T {
        if (isDbThread()) {
            // already on the db thread
            return runCatching {
                block(getDatabase())
            }.getOrElse { firstThrowable ->
                runCatching {
                    handleDbExceptionBlock(firstThrowable, getDatabase())
                }.getOrElse {
                    // Returned only when both the block and the handler threw.
                    defaultValue
                }
            }
        } else {
            // run the block on the db thread
            val future =
                executor.submit<T> {
                    try {
                        openLatch.await(DATABASE_OPERATIONS_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        block(getDatabase())
                    } catch (t: Throwable) {
                        handleDbExceptionBlock(t, getDatabase())
                    }
                }
            return runCatching {
                future.get()
            }.getOrElse { firstThrowable ->
                runCatching {
                    handleDbExceptionBlock(firstThrowable, getDatabase())
                }.getOrDefault(defaultValue)
            }
        }
    }

    companion object {
        private const val DATABASE_OPERATIONS_TIMEOUT_SECONDS: Long = 15

        private fun newDbThread(r: Runnable): Thread {
            val t = Thread(r, "CsqDbThread")
            // A daemon thread does not keep the process alive on its own.
            t.isDaemon = true
            return t
        }
    }
}
