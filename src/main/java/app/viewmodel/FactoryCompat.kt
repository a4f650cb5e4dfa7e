/*
 * Builds a view model through a factory by trying three overloads in order: KClass with extras,
 * then Class with extras, then Class alone.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

object FactoryCompat {
    // Falls back to the older create overloads for factories that do not implement the newer ones.
    fun create(
        factory: ViewModelProvider.Factory,
        modelClass: KClass<out ViewModel>,
        extras: CreationExtras
    ): ViewModel = try {
        factory.create(modelClass, extras)
    } catch (error: AbstractMethodError) {
        try {
            // Only AbstractMethodError moves on to the next overload; any other exception reaches
            // the caller.
            factory.create(modelClass.java, extras)
        } catch (innerError: AbstractMethodError) {
            // Extras are dropped on this last path.
            factory.create(modelClass.java)
        }
    }
}
