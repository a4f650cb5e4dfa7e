/*
 * Looks up the entry names of the host app's resources, so view ids reported as numbers can be
 * stored by name. An id the app does not know has no name.
 */
package resources

import android.content.Context
import android.content.res.Resources

class ResourceLookupService(private val context: Context) {
    fun getResourceName(id: Int): String? =
        try {
            context.resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            null
        }

    class Provider(private val context: Context) {
        fun create(): ResourceLookupService = ResourceLookupService(context.applicationContext)
    }
}
