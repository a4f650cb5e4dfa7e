/*
 * Stand-in for the entitlement server. Listens on 127.0.0.1 only and refuses every request: any
 * entitlement asked for is answered 403 "false", so options that need one fall back to their
 * defaults. It counts the requests it refused and prints each one.
 */
package entitlementserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class EntitlementServer {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val refused = AtomicInteger(0)

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val body = "false".toByteArray()
                refused.incrementAndGet()
                println("[entitlement] ${exchange.requestMethod} ${exchange.requestURI} -> 403")
                exchange.sendResponseHeaders(403, body.size.toLong())
                exchange.responseBody.write(body)
            }
        }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): EntitlementServer = apply { server.start() }

    fun stop() = server.stop(0)
}
