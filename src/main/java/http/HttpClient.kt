/*
 * The one HTTP client of the SDK, on HttpURLConnection. get fetches a text body (remote config),
 * post sends a byte body (batch upload). Every request returns an HttpResponse; a request that gets
 * no answer at all (no connection, timeout) returns status code -1 instead of throwing.
 */
package http

import app.device.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap

class HttpClient(
    private val connectTimeoutMs: Int = 15_000,
    private val readTimeoutMs: Int = 15_000,
) {

    fun get(url: String, headers: Map<String, String>): HttpResponse =
        execute(url, "GET", headers, null)

    /**
     * The body is sent as given (the caller compresses it); apiVersion goes out as the Api-Version
     * header next to the caller's headers.
     */
    fun post(url: String, body: ByteArray, apiVersion: String, headers: Map<String, String>): HttpResponse =
        execute(url, "POST", headers + ("Api-Version" to apiVersion), body)

    private fun execute(url: String, method: String, headers: Map<String, String>, body: ByteArray?): HttpResponse {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                useCaches = false
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
            }
            if (body != null) {
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            // Error codes carry their body on the error stream; 304 and 204 carry none.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            // Header names are matched without regard to case, the way HTTP defines them.
            val responseHeaders = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
            connection.headerFields.forEach { (name, values) -> if (name != null) responseHeaders[name] = values }
            HttpResponse(code, text, responseHeaders)
        } catch (e: IOException) {
            Logger.debug("HttpClient $method $url failed: ${e.message}")
            HttpResponse(-1, null, emptyMap())
        } finally {
            connection?.disconnect()
        }
    }
}

/** Status code (-1 when nothing answered), body text and headers of one response. */
class HttpResponse(
    private val code: Int,
    private val body: String?,
    private val headers: Map<String, List<String>>,
) {
    fun code(): Int = code

    fun body(): String? = body

    fun headers(): Map<String, List<String>> = headers
}
