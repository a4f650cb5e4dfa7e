/*
 * Uploads stored events in batches and reports whether every batch succeeded. uploadInternal
 * groups events with batchFlow and sends each batch through performUpload. performUpload gzips the
 * payload, adds headers and query from HeaderProvider, and posts. Events are deleted only after a
 * response that is neither a server error nor -1, so failed batches stay stored for the next
 * cycle.
 */
package app.upload.batch

import app.analytics2.Environment
import app.analytics2.SdkState
import app.device.Logger
import app.events.api.DataStoreUploaderOperations
import http.HttpClient
import http.HttpStatus
import http.HttpStatusCodes
import model.UploadBatchData
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.zip.GZIPOutputStream

/**
 * Uploads event batches to the `/v1/analytics` endpoint.
 * Each uploaded batch is gzip-compressed, annotated via [HeaderProvider], and removed from the
 * store on success.
 */
internal class BatchUploaderService(
    private val httpClient: HttpClient = HttpClient()
) {
    private val logger = Logger
    private val headerProvider = HeaderProvider()

    /**
     * The GZIP stream is closed before toByteArray so its trailer is flushed into the returned
     * bytes.
     */
    private fun gzip(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().use { stream ->
            GZIPOutputStream(stream).use { it.write(bytes) }
            stream.toByteArray()
        }

    private fun isServerError(statusCode: Int): Boolean =
        HttpStatusCodes.fromCode(statusCode) == HttpStatus.SERVER_ERROR

    suspend fun uploadInternal(
        operations: DataStoreUploaderOperations,
        state: SdkState,
        url: URL,
        limit: Int = Environment.DEFAULT_COUNT_LIMIT,
        batchSize: Int = Environment.DEFAULT_SIZE_LIMIT,
    ): Boolean {
        // Returns true for an empty store, since no batch ever sets success to false.
        return try {
            var success = true
            operations.events().batchFlow(limit, batchSize).collect { batch ->
                logger.debug("Uploading batch with ${batch.eventNames().size} events.")
                val isSuccess = performUpload(batch, operations, state, url)
                success = isSuccess
                if (!isSuccess) {
                    // Signal failure to the outer try-catch
                    throw UploadException.NetworkErrorException()
                }
            }
            success
        } catch (e: UploadException.NetworkErrorException) {
            logger.debug("Batch upload failed due to network request failure", e)
            false
        }
    }

    private fun performUpload(
        batch: UploadBatchData,
        operations: DataStoreUploaderOperations,
        state: SdkState,
        url: URL
    ): Boolean {
        val body = gzip(batch.payload())
        val headers = headerProvider.headers(state, batch.sessionIds())
        val queryParams = headerProvider.query(state, batch.sessionIds())
        // The leading slash makes the path replace any path on the base URL; the query string is
        // appended as is.
        val endpoint = URL(url, "/v1/analytics").toString() + queryParams

        val response = httpClient.post(endpoint, body, "1", headers)
        // Any other code, client errors included, falls through and deletes the batch's events.
        if (isServerError(response.code()) || response.code() == -1) {
            logger.debug(
                "Batch upload request failed, " +
                    "response status:${response.code()}. Will retry later."
            )
            return false
        }
        operations.deleteEvents(batch.eventNames())
        return true
    }
}
