/*
 * One node of a RecyclerQueue: the pooled object it carries, if any, and the node below it.
 */
package app.device

internal class RecyclerNode {
    var value: Any? = null
    var next: RecyclerNode? = null
}
