/*
 * Fetches remote configuration over HTTP, either by package name or by data source id, and turns
 * each response into a ConfigurationResult. Both entry points go through fetchConfig, which
 * attaches headers from buildHeaders and passes the response to handleResponse. The single eTag
 * field links requests: handleResponse stores the server ETag, and later requests send it back for
 * a conditional fetch.
 */
package app.remoteconfig

import app.analytics2.SdkState
import app.device.BuildConfigWrapper
import app.device.ConfigUrls
import app.device.Logger
import http.HttpClient
import http.HttpResponse

/** Handles HTTP communication for lifecycle-scoped remote config downloads. */
internal class ConfigurationDownloader(
    private val httpClient: HttpClient,
    private val buildConfig: BuildConfigWrapper,
) {
    private val logger = Logger

    /**
     * Empty means the request is unconditional; one value serves both endpoints and is replaced
     * only on a 200 with a non-blank body.
     */
    private var eTag = ""

    private fun buildHeaders(uid: String?): Map<String, String> {
        val requestHeaders = mutableMapOf<String, String>()

        // Example: after a 200 carrying ETag "abc", the next request sends If-None-Match: abc, and
        // a 304 answer becomes NotModified.
        if (eTag.length > 0) {
            requestHeaders["If-None-Match"] = eTag
        }

        // The uid header is sent only when a uid exists and the build environment is "qa".
        if (uid != null && buildConfig.environment() == "qa") {
            requestHeaders["uid"] = uid
        }

        return requestHeaders
    }

    private fun fetchConfig(
        url: String,
        logIdentifier: String,
        uid: String?,
    ): ConfigurationResult =
        handleResponse(
            httpClient.get(
                url,
                buildHeaders(uid),
            ),
            logIdentifier,
        )

    /** Maps server responses into download outcomes. */
    private fun handleResponse(
        response: HttpResponse,
        logIdentifier: String,
    ): ConfigurationResult =
        when (response.code()) {
            // A null or blank body counts as Unavailable and keeps the previous eTag.
            200 ->
                response.body()
                    ?.takeIf(String::isNotBlank)
                    ?.let {
                        // Takes the first ETag value; a response without one resets eTag to empty,
                        // so the next request goes unconditional.
                        eTag = response.headers()["ETag"]?.firstOrNull() ?: ""
                        logger.debug("ConfigurationDownloader Successfully downloaded remote config for $logIdentifier.")
                        ConfigurationResult.Success(it, eTag)
                    } ?: run {
                    logger.warn("ConfigurationDownloader Remote config for $logIdentifier is empty or null.")
                    ConfigurationResult.Unavailable
                }

            304 -> {
                logger.debug("ConfigurationDownloader Remote config for $logIdentifier is not modified (ETag match).")
                ConfigurationResult.NotModified
            }

            // 404 is logged as an error and every other code besides 200 and 304 as a warning; all
            // of them give Unavailable.
            404 -> {
                logger.error("ConfigurationDownloader Remote config for $logIdentifier could not be retrieved. A Solraren project might not have been created for this identifier yet.")
                ConfigurationResult.Unavailable
            }

            else -> {
                logger.warn("ConfigurationDownloader Failed to get remote config for $logIdentifier: HTTP ${response.code()}.")
                ConfigurationResult.Unavailable
            }
        }

    /**
     * A non-null manualSessionDataSourceId is passed as the data source id for a v3 fetch;
     * otherwise the package name from infoBuilder selects the v2 endpoint.
     */
    fun download(state: SdkState): ConfigurationResult {
        val uid = state.persistedState.localPaConfig.uid
        state.manualSessionDataSourceId?.let { dataSourceId ->
            return downloadByDataSourceId(dataSourceId, uid)
        }

        return downloadByPackageName(state.infoBuilder.getAppInfo().packageName, uid)
    }

    fun downloadByPackageName(packageName: String, uid: String?): ConfigurationResult {
        val endpoint = ConfigUrls.getConfigUrlForApp(packageName)
        logger.info("ConfigurationDownloader v2 endpoint is $endpoint")
        return fetchConfig(
            url = endpoint,
            logIdentifier = "package name '$packageName'",
            uid = uid,
        )
    }

    fun downloadByDataSourceId(dataSourceId: Long, uid: String?): ConfigurationResult {
        val endpoint = ConfigUrls.getConfigUrlById(dataSourceId)
        logger.info("ConfigurationDownloader v3 endpoint is $endpoint")
        return fetchConfig(
            url = endpoint,
            logIdentifier = "data source id '$dataSourceId'",
            uid = uid,
        )
    }
}
