/*
 * Stand-in for androidx.lifecycle.ViewModelProvider (lifecycle-viewmodel, served only as an AAR),
 * taking the project's own CreationExtras: Factory with its three create overloads,
 * OnRequeryFactory and VIEW_MODEL_KEY.
 */
package androidx.lifecycle

import app.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelProvider {
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T =
            throw UnsupportedOperationException("Factory.create(Class) is unsupported")

        fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create(modelClass)

        fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
            create(modelClass.java, extras)
    }

    // Told when a stored model is handed out again.
    interface OnRequeryFactory {
        fun onRequery(viewModel: ViewModel)
    }

    companion object {
        // The key under which a model was asked for.
        val VIEW_MODEL_KEY: CreationExtras.Key = object : CreationExtras.Key {}
    }
}
