/*
 * Holds the one API instance of the process. ensureHeapApiCreated builds it once, after the SDK core
 * exists: an SdkFacade over the Heap data store (HeapDbHelper's database behind a DbDispatcher),
 * the info builder, the data uploader service, the upload coordinator, the entitlement service and
 * the resource lookup. getHeapApi is null until then.
 */
package io.heap.core

import android.content.Context
import api.HeapApi
import app.download.state.SdkFacade
import entitlement.EntitlementService
import io.heap.store.HeapDataStore
import quadebex.QuadeBexCoordinator
import resources.ResourceLookupService
import storage.DataUploaderService
import storage.InfoBuilder

object Heap {
    @Volatile
    private var heapApi: SdkFacade? = null

    fun getHeapApi(): HeapApi? = heapApi

    fun ensureHeapApiCreated(context: Context) {
        if (heapApi != null) return
        synchronized(this) {
            if (heapApi != null) return
            val appContext = context.applicationContext
            val dataStoreProvider = HeapDataStore.Provider(appContext)
            heapApi = SdkFacade(
                dataStorePruneServiceProvider = dataStoreProvider,
                dataStoreSdkOperationsProvider = dataStoreProvider,
                dataStoreUploaderOperationsProvider = dataStoreProvider,
                infoBuilderProvider = InfoBuilder.Provider(appContext),
                dataUploaderServiceProvider = DataUploaderService.Provider { DataUploaderService(it) },
                uploadCoordinatorServiceProvider = QuadeBexCoordinator.Factory(appContext),
                entitlementServiceProvider = EntitlementService.Provider(),
                resourceLookupServiceProvider = ResourceLookupService.Provider(appContext)
            )
        }
    }
}
