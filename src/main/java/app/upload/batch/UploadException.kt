/*
 * Defines the upload failure that uploadInternal throws and catches to end batch collection.
 */
package app.upload.batch

import java.util.concurrent.CancellationException

internal sealed class UploadException(message: String) : CancellationException(
    message
) {
    class NetworkErrorException :
        UploadException(message = "Network error occurred")
}
