/*
 * Returns the view model stored under a key, or builds one through the factory and stores it, all
 * under one lock so concurrent callers share a single instance.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.internal.SynchronizedObject
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val defaultExtras: CreationExtras
) {
    private val lock = SynchronizedObject()

    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass)
    ): T = synchronized(lock) {
        val existingModel = store.get(key)
        // isInstance is false for null and for a model of another class stored under the same key,
        // so either case builds a new model and overwrites the entry.
        if (modelClass.isInstance(existingModel)) {
            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(existingModel!!)
            existingModel as T
        } else {
            // The factory receives defaultExtras plus VIEW_MODEL_KEY set to the lookup key.
            val newExtras = MutableCreationExtras(defaultExtras)
            newExtras.set(ViewModelProvider.VIEW_MODEL_KEY, key)
            FactoryCompat.create(factory, modelClass, newExtras).apply {
                store.put(key, this)
            } as T
        }
    }
}
