/*
 * Stand-in for the Expo modules host's trace helper (minified a2.a_2): c(name) opens a trace
 * section and f() closes the innermost one, through android.os.Trace as the host does.
 */
package a2

import android.os.Trace

object a_2 {
    fun c(name: String) = Trace.beginSection(name)

    fun f() = Trace.endSection()
}
