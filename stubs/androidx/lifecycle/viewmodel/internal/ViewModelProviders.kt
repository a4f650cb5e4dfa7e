/*
 * Stand-in for the androidx view-model helper whose getDefaultKey(modelClass) gives the default
 * key of a model class.
 */
package androidx.lifecycle.viewmodel.internal

import kotlin.reflect.KClass

object ViewModelProviders {
    fun getDefaultKey(modelClass: KClass<*>): String {
        val name = requireNotNull(modelClass.qualifiedName) {
            "Local and anonymous classes can not be ViewModels"
        }
        return "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
    }
}
