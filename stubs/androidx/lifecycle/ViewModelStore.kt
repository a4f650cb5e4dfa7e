/*
 * Stand-in for androidx.lifecycle.ViewModelStore (lifecycle-viewmodel, served only as an AAR): the
 * models kept under their keys.
 */
package androidx.lifecycle

class ViewModelStore {
    private val map = mutableMapOf<String, ViewModel>()

    fun put(key: String, viewModel: ViewModel) {
        map[key] = viewModel
    }

    fun get(key: String): ViewModel? = map[key]
}
