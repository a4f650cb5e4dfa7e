/*
 * Tests ViewModelResolver and FactoryCompat against a plain ViewModelStore. The resolver is
 * expected to return the stored model for the same class and key and report it to an
 * OnRequeryFactory. When it has to build, it passes the default extras plus the key under
 * VIEW_MODEL_KEY, and it builds anew for another key or class. FactoryCompat is expected to try
 * the KClass and Class overloads with extras before the plain Class overload. It steps down only
 * on AbstractMethodError.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.reflect.KClass

class ModelA : ViewModel()
class ModelB : ViewModel()

@RunWith(RobolectricTestRunner::class)
class ViewModelResolverTest {
    /**
     * A fresh key object, so the lookup in the extras can only match the value this test stored
     * under it.
     */
    private val origin = object : CreationExtras.Key {}

    // Builds through the Class-with-extras overload and records what it is given and told.
    private class RecordingFactory : ViewModelProvider.Factory, ViewModelProvider.OnRequeryFactory {
        val extrasSeen = mutableListOf<CreationExtras>()
        val requeried = mutableListOf<ViewModel>()

        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            extrasSeen += extras
            // Reflection needs a no-argument constructor, which ModelA and ModelB have.
            return modelClass.getDeclaredConstructor().newInstance()
        }

        override fun onRequery(viewModel: ViewModel) {
            requeried += viewModel
        }
    }

    @Test
    fun storedModelIsReturnedAgainAndRequeried() {
        val factory = RecordingFactory()
        val defaults = MutableCreationExtras(CreationExtras.Empty).apply { set(origin, "host") }
        val resolver = ViewModelResolver(ViewModelStore(), factory, defaults)

        val first = resolver.getViewModel(ModelA::class, "main")
        val second = resolver.getViewModel(ModelA::class, "main")

        assertSame(first, second)
        // onRequery is called once, for the second request, and not when the model is first built.
        assertEquals(listOf<ViewModel>(first), factory.requeried)
        // single() shows the factory was asked to build only once.
        val extras = factory.extrasSeen.single()
        assertEquals("host", extras[origin])
        assertEquals("main", extras[ViewModelProvider.VIEW_MODEL_KEY])
    }

    @Test
    fun anotherKeyOrClassBuildsANewModel() {
        val store = ViewModelStore()
        val resolver = ViewModelResolver(store, RecordingFactory(), CreationExtras.Empty)

        val first = resolver.getViewModel(ModelA::class, "one")
        assertNotSame(first, resolver.getViewModel(ModelA::class, "two"))
        // Another class under the same key replaces the stored entry.
        val other = resolver.getViewModel(ModelB::class, "one")
        assertSame(other, store.get("one"))
    }

    @Test
    fun factoryCompatFallsBackOnlyWhenAnOverloadIsMissing() {
        val tried = mutableListOf<String>()
        // AbstractMethodError is what the JVM raises for a factory built before the extras overloads.
        fun factory(failure: () -> Throwable) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
                tried += "KClass+extras"
                // failure decides whether the first overload looks missing (AbstractMethodError)
                // or fails for another reason.
                throw failure()
            }

            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                tried += "Class+extras"
                throw AbstractMethodError()
            }

            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                tried += "Class"
                return modelClass.getDeclaredConstructor().newInstance()
            }
        }

        // Two AbstractMethodErrors in a row make FactoryCompat fall through to the plain Class
        // overload, which builds the model.
        val model = FactoryCompat.create(factory { AbstractMethodError() }, ModelA::class, CreationExtras.Empty)
        assertEquals(ModelA::class, model::class)
        assertEquals(listOf("KClass+extras", "Class+extras", "Class"), tried)

        tried.clear()
        assertThrows(IllegalStateException::class.java) {
            FactoryCompat.create(factory { IllegalStateException() }, ModelA::class, CreationExtras.Empty)
        }
        // Any other throwable stops at the first overload and propagates to the caller.
        assertEquals(listOf("KClass+extras"), tried)
    }
}
