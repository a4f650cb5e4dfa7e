/*
 * The client window as the SDK last saw it: its size in pixels and its density. The state keeps the
 * latest one; a change of it is reported to observers.
 */
package app.analytics2

data class SessionSettings(
    val widthPixels: Int,
    val heightPixels: Int,
    val density: Float,
)
