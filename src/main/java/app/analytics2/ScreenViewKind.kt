/*
 * Models a screen view that is either captured automatically or described manually, and derives a
 * display name from it. Autocaptured takes its library info and URI from its properties, while
 * Manual passes nulls and leaves its details to subclasses.
 */
package app.analytics2

import android.net.Uri
import app.device.SdkLibraryInfo

sealed class ScreenViewKind(
    val libraryInfo: SdkLibraryInfo?,
    val uri: Uri?
) {
    // Implementers must provide copies of the internal properties when implementing copy
    abstract fun copy(): ScreenViewKind

    internal data class Autocaptured(val properties: AutocapturedScreenViewProperties) :
        ScreenViewKind(properties.sourceLibraryInfo, properties.screenviewUri) {

        override fun copy(): ScreenViewKind =
            Autocaptured(properties = this.properties.deepCopy())

    }

    /**
     * Manual screen views never carry library info or a URI, so their name comes only from
     * getDetails.
     */
    abstract class Manual : ScreenViewKind(null, null) {
        abstract fun getDetails(): CustomVariables
    }

    val screenName: String get() =
        when (this) {
            is Autocaptured -> this.properties.componentOrClassName
                // if we have no component name use the URI as name fallback
                ?: properties.screenviewUri?.toString()
                ?: "UNKNOWN SCREENVIEW"

            is Manual -> this.getDetails().currentScreenViewName
        }
}
