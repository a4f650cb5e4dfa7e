/*
 * Stand-in for the analytics ingest server. Listens on 127.0.0.1 only and takes the gzipped batch
 * POSTs at /v1/analytics: it gunzips each body, decodes it as one EventBatch with the project's
 * generated classes, records what arrived in memory and prints the header and the event names.
 * The status it answers with can be set, so a failing server can be played too. It also takes the
 * Heap uploader's POSTs at /api/track: length-delimited TrackProtos.Message records, recorded and
 * printed the same way.
 */
package ingestserver

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.EventBatch
import com.sun.net.httpserver.HttpExchange
import io.heap.core.common.proto.TrackProtos
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

class IngestServer(port: Int = 0) {
    /** One received batch upload with the request's query and headers. */
    data class ReceivedBatch(
        val query: String?,
        val headers: Map<String, List<String>>,
        val batch: EventBatch,
    )

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val batches: MutableList<ReceivedBatch> = CopyOnWriteArrayList()

    /** Every Heap message that arrived at /api/track, in order. */
    val messages: MutableList<TrackProtos.Message> = CopyOnWriteArrayList()

    @Volatile
    var responseCode: Int = 200

    init {
        server.createContext("/v1/analytics") { exchange -> handleBatch(exchange) }
        server.createContext("/api/track") { exchange -> handleTrack(exchange) }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): IngestServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handleBatch(exchange: HttpExchange) {
        exchange.use {
            val body = GZIPInputStream(exchange.requestBody).use { it.readBytes() }
            val batch = EventBatch.parseFrom(body)
            batches += ReceivedBatch(exchange.requestURI.rawQuery, exchange.requestHeaders.toMap(), batch)
            println("[ingest] POST ${exchange.requestURI} -> $responseCode")
            println("[ingest] header: ${batch.batchHeader.toString().replace('\n', ' ').trim()}")
            batch.eventsList.forEach { println("[ingest] event: ${eventName(it)}") }
            exchange.sendResponseHeaders(responseCode, -1)
        }
    }

    private fun handleTrack(exchange: HttpExchange) {
        exchange.use {
            val received = generateSequence { TrackProtos.Message.parseDelimitedFrom(exchange.requestBody) }.toList()
            messages += received
            println("[ingest] POST ${exchange.requestURI} -> $responseCode (${received.size} Heap messages)")
            received.forEach {
                val kind = if (it.hasEvent()) "${it.event.kindCase} ${it.event.custom.name}".trimEnd() else it.kindCase.toString()
                println("[ingest] heap message: env ${it.envId} user ${it.userId} $kind ${it.csPath}".trimEnd())
            }
            exchange.sendResponseHeaders(responseCode, -1)
        }
    }

    companion object {
        /** The event's kind, with the name of a custom event. */
        fun eventName(event: com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event): String =
            if (event.hasCustomEvent()) "${event.kindCase} ${event.customEvent.name}" else event.kindCase.toString()
    }
}
