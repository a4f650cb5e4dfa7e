/*
 * Adapt the facade's service providers into plain suppliers for its lazy properties, each calling
 * its provider when the property is first read.
 */
package app.download.state

import app.events.api.DataStoreUploaderOperations
import entitlement.EntitlementService
import storage.DataStorePruneService
import storage.DataStoreSdkOperations
import storage.InfoBuilder

/**
 * Holds no instance of its own, so each invoke asks the provider again; any caching is left to the
 * caller that holds this supplier.
 */
internal class DataStorePruneServiceInit(private val provider: DataStorePruneService.Provider) : () -> DataStorePruneService {
    override fun invoke(): DataStorePruneService = provider.create()
}

internal class DataStoreSdkOperationsInit(private val provider: DataStoreSdkOperations.Provider) : () -> DataStoreSdkOperations {
    override fun invoke(): DataStoreSdkOperations = provider.create()
}

internal class DataStoreUploaderOperationsInit(private val provider: DataStoreUploaderOperations.Provider) : () -> DataStoreUploaderOperations {
    /**
     * DataStoreUploaderOperations.Provider is a fun interface with an operator invoke, so it is
     * called directly here rather than through create as the other providers are.
     */
    override fun invoke(): DataStoreUploaderOperations = provider()
}

internal class InfoBuilderInit(private val provider: InfoBuilder.Provider) : () -> InfoBuilder {
    override fun invoke(): InfoBuilder = provider.create()
}

/**
 * Like the others, it returns whatever provider.create gives, with no check or wrapping.
 */
internal class EntitlementServiceInit(private val provider: EntitlementService.Provider) : () -> EntitlementService {
    override fun invoke(): EntitlementService = provider.create()
}
