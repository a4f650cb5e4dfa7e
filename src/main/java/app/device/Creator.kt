/*
 * Makes a new instance for ObjectRecycler when its pool holds no free one.
 */
package app.device

fun interface Creator {
    fun create(): Any
}
