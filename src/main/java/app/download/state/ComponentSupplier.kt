/*
 * Adapts the upload service provider into a plain supplier, calling the provider each time it is
 * invoked.
 */
package app.download.state

import upload.DataStoreUploadService

internal class ComponentSupplier(private val uploadEntityServiceProvider: DataStoreUploadService.UploadCoordinatorServiceProvider): () -> DataStoreUploadService
{
    override fun invoke(): DataStoreUploadService {
        return uploadEntityServiceProvider()
    }
}
