/*
 * The upload coordinator as the facade sees it: a base interval that can be read and reset, one
 * start with the services that do the uploading, and one stop. The provider hands out the
 * coordinator to use.
 */
package upload

import app.events.api.DataStoreUploaderOperations
import sdk.state.SdkStateManager
import storage.DataUploaderService

interface DataStoreUploadService {
    fun getBaseIntervalMs(): Long

    fun setBaseIntervalMs(ms: Long)

    /**
     * Returns true when this call started the uploads, false when they were already running.
     */
    fun startUploading(
        envId: String,
        dataUploaderService: DataUploaderService,
        dataStoreUploaderOperations: DataStoreUploaderOperations,
        stateManager: SdkStateManager
    ): Boolean

    fun stopUploading()

    interface UploadCoordinatorServiceProvider {
        fun create(): DataStoreUploadService

        operator fun invoke(): DataStoreUploadService = create()
    }
}
