/*
 * Ends a handler thread's looper: messages already due still run, later ones are dropped, and the
 * thread then finishes.
 */
package util

import android.os.Looper

object LooperQuitter {
    fun quit(looper: Looper) {
        looper.quitSafely()
    }
}
