/*
 * Checks that building the DevMenuModule definition opens and closes one Trace section. The first
 * test expects the module name and a single finished section named after the module class. The
 * second replaces InternalModuleDefinitionBuilder with a shadow whose Name throws. It expects the
 * exception to reach the caller with no section left open.
 */
package devmenu

import expo.modules.kotlin.modules.InternalModuleDefinitionBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class DevMenuModuleTest {
    @Test
    fun definitionIsNamedInsideAClosedTraceSection() {
        val definition = DevMenuModule().definition()

        assertEquals("DevMenuModule", definition.name)
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
        assertEquals(
            listOf("[ExpoModulesCore] class devmenu.DevMenuModule.ModuleDefinition"),
            ShadowTrace.getPreviousSections().toList()
        )
    }

    @Test
    @Config(instrumentedPackages = ["expo.modules.kotlin.modules"], shadows = [FailingBuilder::class])
    fun traceSectionIsClosedWhenBuildingThrows() {
        assertThrows(IllegalStateException::class.java) { DevMenuModule().definition() }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
        // The one section opened before the throw still counts as finished.
        assertEquals(1, ShadowTrace.getPreviousSections().size)
    }

    // A builder that fails when the module is named.
    @Implements(value = InternalModuleDefinitionBuilder::class, isInAndroidSdk = false)
    class FailingBuilder {
        @Implementation
        fun Name(name: String): Unit = throw IllegalStateException("cannot name $name")
    }
}
