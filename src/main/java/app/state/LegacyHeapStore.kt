/*
 * Finds files in the app's files directory whose names start with "heap-state-". It parses the
 * most recently modified one as a LegacyHeapSdkState. It remembers the listed files so that
 * deleteLegacyFiles removes exactly that set. Read and permission failures are logged, the files
 * are deleted, and the result is null.
 */
package app.state

import android.content.Context
import app.device.Logger
import com.solraren.proto.state.v1.LegacyState.LegacyHeapSdkState
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Reads legacy Heap SDK state from protobuf files for migration.
 */
class LegacyHeapStore(private val context: Context) {
    /**
     * Filled only by loadLegacyState; calling deleteLegacyFiles before a load deletes nothing.
     */
    private var files: List<File> = emptyList()
    fun loadLegacyState(): LegacyHeapSdkState? {
        return try {
            // A null filesDir or a null listing yields no files.
            val legacyFiles = context.filesDir?.listFiles()?.filter { it.name.startsWith("heap-state-") } ?: emptyList()
            files = legacyFiles.sortedWith(NewestFirstComparator())

            if (files.isEmpty()) return null
            // Only the newest file is parsed; older ones are only ever deleted.
            val file = files.first()
            FileInputStream(file).use { LegacyHeapSdkState.parseFrom(it) }
        } catch (e: IOException) {
            Logger.error("Exception while loading legacy heap state", e)
            deleteLegacyFiles()
            null
        } catch (e: SecurityException) {
            Logger.error("Exception while loading legacy heap state", e)
            deleteLegacyFiles()
            null
        }
    }

    fun deleteLegacyFiles() {
        for (file in files) {
            try {
                // The boolean result is ignored, so a file that cannot be deleted is not reported
                // unless a SecurityException is thrown.
                file.delete()
            } catch (e: SecurityException) {
                Logger.error("Exception while deleting legacy heap state file: ${file.path}", e)
            }
        }
    }

    private class NewestFirstComparator : Comparator<File> {
        /**
         * The arguments are swapped to sort in descending order: a file modified at 200 sorts
         * before one modified at 100.
         */
        override fun compare(o1: File, o2: File) = compareValues(o2.lastModified(), o1.lastModified())
    }
}
