/*
 * Pools objects using two node stacks: nodes holding handed-out objects and nodes holding free
 * ones. Both public methods are synchronized, so the two stacks change together.
 */
package app.device

/**
 * Hands out pooled instances, creating new ones with a [Creator] when none is free.
 */
class ObjectRecycler {
    private val inUse = RecyclerQueue()
    private val free = RecyclerQueue()

    @Synchronized
    fun obtain(instanceCreator: Creator): Any {
        // An empty free stack yields a fresh empty node, so the creator runs only when no free
        // instance is stored.
        val node = free.poll()

        var instance = node.value
        if (instance == null) {
            instance = instanceCreator.create()
            node.value = instance
        }

        inUse.push(node)
        return instance
    }

    @Synchronized
    fun recycle(objectToRecycle: Any) {
        // Nodes are interchangeable: any in-use node is taken to carry the returned object back to
        // the free stack.
        val node = inUse.poll()

        node.value = objectToRecycle
        free.push(node)
    }

    override fun toString(): String {
        return "Recycler{" +
                "in=" + inUse +
                ", out=" + free +
                "}"
    }
}
