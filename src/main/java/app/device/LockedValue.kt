/*
 * Wraps a value behind a fair reentrant lock so every read and replacement happens while the lock
 * is held.
 */
package app.device

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds a value that is only read or replaced while holding a fair lock.
 */
class LockedValue<T> internal constructor(private var value: T) {

    /**
     * A fair lock grants access to waiting threads roughly in arrival order.
     */
    private val lock = ReentrantLock(true)

    /**
     * Runs [handler] on the value while holding the lock.
     */
    fun <R> read(handler: Handler<T, R>): R = lock.withLock {
        handler(value)
    }

    /**
     * Safely replace the value with the result of a one-shot operation.
     */
    fun set(handler: Handler<T, T>) = update { (handler(it) to Unit) }

    /**
     * Safely update the value while returning some state.
     */
    fun <S> update(handler: Handler<T, Pair<T, S>>): S = lock.withLock {
        // The new value is computed and stored under one lock hold, so no other update can
        // interleave. If the handler throws, the old value stays.
        val (newValue, state) = handler(value)
        value = newValue
        state
    }
}

/**
 * A function applied to the locked value.
 */
typealias Handler<T, R> = (T) -> R
