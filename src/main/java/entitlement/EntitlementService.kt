/*
 * Asks the entitlement server whether an environment may use a feature: a GET of
 * <baseUrl>/v1/entitlements/<envId>/<feature>. Only a 200 answering "true" grants it; any other
 * answer, or none within the timeout, refuses. The request runs off the calling thread, since the
 * caller may be the main thread.
 */
package entitlement

import features.EntitlementFeature
import http.HttpClient
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class EntitlementService {
    private val httpClient = HttpClient(connectTimeoutMs = TIMEOUT_MS, readTimeoutMs = TIMEOUT_MS)

    fun isEnabled(envId: String, feature: EntitlementFeature): Boolean {
        val url = "${baseUrl.removeSuffix("/")}/v1/entitlements/$envId/${feature.key}"
        return try {
            val response = CompletableFuture.supplyAsync { httpClient.get(url, emptyMap()) }
                .get(2L * TIMEOUT_MS, TimeUnit.MILLISECONDS)
            response.code() == 200 && response.body()?.trim() == "true"
        } catch (e: Exception) {
            false
        }
    }

    class Provider {
        fun create(): EntitlementService = EntitlementService()
    }

    companion object {
        private const val TIMEOUT_MS = 2_000

        // Settable so a run can point entitlement checks at another server (the stand-in on 127.0.0.1).
        @Volatile
        var baseUrl = "https://entitlements.example/"
    }
}
