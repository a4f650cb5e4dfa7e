/*
 * Creation arguments that start as a copy of other extras and take more through set.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    operator fun set(key: Key, value: Any?) {
        extras[key] = value
    }

    override fun get(key: Key): Any? = extras[key]
}
