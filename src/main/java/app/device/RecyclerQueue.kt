/*
 * Keeps RecyclerNodes as a last-in, first-out stack despite its name. poll never returns null:
 * when the stack is empty it hands out a new node instead.
 */
package app.device

/**
 * A linked list of [RecyclerNode]s.
 *
 *  - [push] method pushes a new node at the head.
 *  - [poll] removes the head and returns it, or returns a new node when empty.
 */
internal class RecyclerQueue {
    private var head: RecyclerNode? = null

    fun poll(): RecyclerNode {
        val head = head
        return if (head != null) {
            this.head = head.next
            head
        } else
            RecyclerNode()
    }

    fun push(node: RecyclerNode) {
        node.next = head
        head = node
    }

    override fun toString(): String = "RecyclerWrapperQueue{head=$head}"
}
