/*
 * Defines a base for keyed creation arguments whose equality and hash depend only on the extras
 * map contents; Empty returns null for every key.
 */
package app.viewmodel

abstract class CreationExtras {
    object Empty : CreationExtras() {
        override fun get(key: Key): Any? = null
    }

    interface Key

    val extras: MutableMap<Key, Any?> = mutableMapOf()

    abstract operator fun get(key: Key): Any?

    override fun equals(other: Any?): Boolean = other is CreationExtras && extras == other.extras

    override fun hashCode(): Int = extras.hashCode()

    override fun toString(): String = "CreationExtras(extras=$extras)"

    companion object
}
