/*
 * Carries the name, title, URI, source library and two property maps of an automatically captured
 * screen view.
 */
package app.analytics2

import android.net.Uri
import app.device.SdkLibraryInfo
import com.solraren.proto.state.v1.State.Value
import com.solraren.proto.state.v1.ValueDsl

/**
 * Properties associated with an autocaptured screen view
 */
data class AutocapturedScreenViewProperties(
    val componentOrClassName: String?,
    val title: String?,
    val screenviewUri: Uri?,
    val sourceLibraryInfo: SdkLibraryInfo?,
    val sourceProperties: Map<String, Value>,
    val properties: Map<String, Value>,
) {
    /**
     * Re-creates every value in both maps through ValueDsl from its builder and reparses the URI
     * from its string, while name, title and library info pass through copy() unchanged.
     */
    fun deepCopy(): AutocapturedScreenViewProperties =
        copy(
            sourceProperties = sourceProperties.mapValues { (_, prop) -> ValueDsl.create(prop.toBuilder()).build() },
            properties = properties.mapValues { (_, prop) -> ValueDsl.create(prop.toBuilder()).build() },
            screenviewUri = screenviewUri?.let { Uri.parse(it.toString()) },
        )
}
