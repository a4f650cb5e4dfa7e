/*
 * Stand-in for the androidx view-model helper (minified r0.f_2) whose a.c(modelClass) gives the
 * default key of a model class.
 */
package r0

import kotlin.reflect.KClass

class f_2 {
    object a {
        fun c(modelClass: KClass<*>): String {
            val name = requireNotNull(modelClass.qualifiedName) {
                "Local and anonymous classes can not be ViewModels"
            }
            return "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
        }
    }
}
