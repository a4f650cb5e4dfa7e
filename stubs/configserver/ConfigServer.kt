/*
 * Stand-in for the remote-config server. Listens on 127.0.0.1 only and serves the config files of
 * one folder: GET /v2/<package>.json and /v3/<id>.json answer with <folder>/v2/<package>.json and
 * <folder>/v3/<id>.json. Each answer carries an ETag made from the file's bytes; a request whose
 * If-None-Match names that ETag gets 304 without a body, and a missing file gets 404. The folder is
 * read on every request, so a run can change, add or remove files while the server runs. The sample
 * config in configs/v2 is served for the package of the Robolectric host app.
 */
package configserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class ConfigServer(private val folder: File = DEFAULT_FOLDER) {
    /** One request as it arrived, with the status it was answered with. */
    data class Request(val path: String, val ifNoneMatch: String?, val status: Int)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val requests: MutableList<Request> = CopyOnWriteArrayList()

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ConfigServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.path
            val ifNoneMatch = exchange.requestHeaders.getFirst("If-None-Match")
            val file = if (PATH.matches(path)) File(folder, path.removePrefix("/")) else null
            val status = when {
                file == null || !file.isFile -> 404
                etag(file.readBytes()) == ifNoneMatch -> 304
                else -> 200
            }
            requests += Request(path, ifNoneMatch, status)
            println("[config] GET $path (If-None-Match: $ifNoneMatch) -> $status")
            if (status == 200) {
                val bytes = file!!.readBytes()
                exchange.responseHeaders.add("ETag", etag(bytes))
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            } else {
                exchange.sendResponseHeaders(status, -1)
            }
        }
    }

    companion object {
        /** The config folder of the stand-in, relative to the repository root. */
        val DEFAULT_FOLDER = File("stubs/configserver/configs")

        /**
         * The port that the sample config's upload endpoint (session_replay.endpoint) names: start
         * the ingest stand-in on it so the batch upload reaches it.
         */
        const val SAMPLE_INGEST_PORT = 18480

        private val PATH = Regex("/v[23]/[A-Za-z0-9._-]+\\.json")

        private fun etag(bytes: ByteArray): String =
            "\"" + MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) } + "\""
    }
}
