/*
 * Routes every database call through one dedicated daemon thread, opening the database lazily
 * there and retrying a failed open only after a delay. Callers on other threads block on a future
 * until their block finishes. Calls already on that thread run inline, because queuing behind
 * themselves on a single-thread executor would deadlock. The database handle, last error and retry
 * time are touched only on that thread, while the volatile bailed flag and thread reference are
 * read from any thread. Once bail is called, all later calls are skipped, and the value-returning
 * calls yield their fallback.
 */
package io.heap.store

import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import errors.ErrorReporter
import app.device.Logger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class DbDispatcher(
    threadName: String = "HeapDbThread",
    private val openDatabase: () -> SQLiteDatabase,
    private val retryDelayMs: Long = 5_000L
) : ErrorReporter.Bailable {
    /**
     * A single worker keeps calls strictly ordered. The daemon flag keeps this thread from holding
     * the process open.
     */
    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, threadName).apply { isDaemon = true }
    }
    @Volatile
    private var dbThread: Thread? = null
    @Volatile
    private var bailed: Boolean = false
    private var database: SQLiteDatabase? = null
    private var lastError: Throwable? = null
    private var retryAfterMillis: Long = 0L

    /**
     * This is the first task queued, so the worker thread is recorded before any submitted block
     * runs.
     */
    init {
        dbExecutor.execute { dbThread = Thread.currentThread() }
    }


    /**
     * A live open handle is reused. Otherwise an open is attempted unless the retry window is
     * still running.
     */
    private fun ensureDbOnDbThread(method: String): SQLiteDatabase? {
        check(isOnDbThread()) { "ensureDbOnDbThread must only be called from the DB thread" }
        if (bailed) return null
        database?.let { current ->
            if (current.isOpen) {
                return current
            }
        }
        val now = SystemClock.elapsedRealtime()
        if (now < retryAfterMillis) {
            Logger.warn("$method skipped: database unavailable. Next open attempt allowed in ${retryAfterMillis - now} ms. Last failure=${lastError?.message}")
            return null
        }
        return runCatching { openDatabase() }.onSuccess {
            database = it
            lastError = null
            retryAfterMillis = 0L
        }.onFailure {
            database = null
            lastError = it
            // After a failure at elapsedRealtime 10_000 with the default 5_000 ms delay, every
            // call before 15_000 returns null without trying to open.
            retryAfterMillis = now + retryDelayMs
            Logger.warn("$method failed to open database: ${it.message}")
        }.getOrNull()
    }

    private fun closeOnBail() {
        val current = database
        // The field is cleared before closing, so nothing later on this thread picks up the closed
        // handle. A failing close is only logged.
        database = null
        if (current != null && current.isOpen) {
            runCatching { current.close() }.onFailure { Logger.warn("Failed to close database on bail: ${it.message}") }
        }
    }

    private fun runOnDbThread(method: String, block: (SQLiteDatabase) -> Unit) {
        if (bailed) {
            Logger.warn("$method skipped: dispatcher has been bailed")
            return
        }
        // Records the running thread so that the thread check inside ensureDbOnDbThread passes for
        // this call.
        dbThread = Thread.currentThread()
        val db = ensureDbOnDbThread(method) ?: return
        // Exceptions from the block are logged and swallowed here, so they never reach the waiting
        // caller.
        runCatching { block(db) }.onFailure { Logger.warn("$method failed: ${it.message}") }
    }

    private fun runOnDbThreadForResult(method: String, fallback: Any?, block: (SQLiteDatabase) -> Any?): Any? {
        if (bailed) {
            Logger.warn("$method skipped: dispatcher has been bailed")
            return fallback
        }
        dbThread = Thread.currentThread()
        val db = ensureDbOnDbThread(method) ?: return fallback
        return runCatching { block(db) }.onFailure { Logger.warn("$method failed: ${it.message}") }.getOrDefault(fallback)
    }

    override fun bail() {
        bailed = true
        // The close is queued behind work that is already pending. Those tasks see the bailed flag
        // and return without touching the database.
        dbExecutor.execute { closeOnBail() }
    }

    fun isOnDbThread(): Boolean = Thread.currentThread() == dbThread

    fun execute(method: String, block: SQLiteDatabase.() -> Unit) {
        if (bailed) {
            Logger.warn("$method skipped: dispatcher has been bailed")
            return
        }
        if (isOnDbThread()) {
            val db = ensureDbOnDbThread(method) ?: return
            runCatching { block(db) }.onFailure { Logger.warn("$method failed: ${it.message}") }
        } else {
            val future = dbExecutor.submit { runOnDbThread(method, block) }
            runCatching { future.get() }.onFailure { Logger.warn("$method failed: ${it.message}") }
        }
    }

    /**
     * The fallback is returned when bailed, when no database can be opened, when the block throws,
     * or when waiting on the future fails. The caller must cast the result.
     */
    fun executeForResult(method: String, fallback: Any?, block: SQLiteDatabase.() -> Any?): Any? {
        if (bailed) {
            Logger.warn("$method skipped: dispatcher has been bailed")
            return fallback
        }
        if (isOnDbThread()) {
            val db = ensureDbOnDbThread(method) ?: return fallback
            return runCatching { block(db) }.onFailure { Logger.warn("$method failed: ${it.message}") }.getOrDefault(fallback)
        } else {
            val future = dbExecutor.submit(Callable { runOnDbThreadForResult(method, fallback, block) })
            // Interruption or an execution failure while waiting also yields the fallback.
            return runCatching { future.get() }.onFailure { Logger.warn("$method failed: ${it.message}") }.getOrDefault(fallback)
        }
    }
}
