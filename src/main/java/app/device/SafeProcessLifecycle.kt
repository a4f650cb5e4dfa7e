/*
 * Exposes the process-wide lifecycle as a LifecycleOwner. State reads go straight to
 * ProcessLifecycleOwner on every access. Adding and removing observers is launched in a private
 * coroutine scope on the immediate main dispatcher, so it runs at once when the caller is already
 * on the main thread and is queued otherwise.
 */
package app.device

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Wraps the [ProcessLifecycleOwner], adding and removing observers on the main thread
 * and logging any failure instead of letting it propagate.
 */
@SuppressLint("RestrictedApi")
internal object SafeProcessLifecycle : LifecycleOwner {

    private val log = Logger
    /**
     * Installed in the scope so that an exception thrown by a launched add or remove ends up here
     * as a logged warning instead of reaching the caller.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            log.warn("SafeProcessLifecycle Failed to add/remove observer", exception)
        }
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later add and remove
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + exceptionHandler)

    override val lifecycle = object : Lifecycle() {
        override val currentState: State
            get() = processLifecycleOwner().lifecycle.currentState

        override fun addObserver(observer: LifecycleObserver) {
            scope.launch {
                processLifecycleOwner().lifecycle.addObserver(observer)
            }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            scope.launch {
                processLifecycleOwner().lifecycle.removeObserver(observer)
            }
        }
    }

    private fun processLifecycleOwner(): LifecycleOwner {
        return ProcessLifecycleOwner.get()
    }
}
