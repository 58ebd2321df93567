// Stand-in for the payments backend that `InternalZECService` calls (not the real service): a small HTTP
// server on this machine's loopback address. The client reaches it through the session's `lambdaEndpoint`.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates and keeps one terminal per marketplace, seller and terminal id, records transaction
 * confirmations and stores posted events. Every call must carry [accessKey] in `Authorization`.
 */
class PaymentsBackendStub(private val accessKey: String) : AutoCloseable {
    data class Terminal(val zoopTerminalId: String, val merchantId: String)

    val terminals = ConcurrentHashMap<List<String>, Terminal>()
    val confirmations = ConcurrentHashMap<String, Boolean>()
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/tap-on-phone-nordarex/terminal") { answer(it) { body -> createTerminal(body) } }
        createContext("/tap-on-phone-nordarex/transaction/confirm") { answer(it) { body -> confirm(body) } }
        createContext("/event/send") { answer(it) { body -> events.add(body); metadata() } }
        start()
    }

    /** The value for the session's `lambdaEndpoint`. */
    val url: String get() = "http://localhost:${server.address.port}"

    private fun createTerminal(body: JsonObject): Any? {
        val key = listOf("marketplaceId", "sellerId", "terminalId").map { body.get(it)?.asString ?: return null }
        return terminals.computeIfAbsent(key) { Terminal(UUID.randomUUID().toString(), UUID.randomUUID().toString()) }
    }

    private fun confirm(body: JsonObject): Any? {
        val transaction = body.get("transactionId")?.asString ?: return null
        confirmations[transaction] = body.get("confirm")?.asBoolean ?: return null
        return mapOf("SendMessageResponse" to metadata())
    }

    private fun metadata() = mapOf("ResponseMetadata" to mapOf("RequestId" to UUID.randomUUID().toString()))

    // 404 for any other path (an encoded slash among them), 405 for a method other than POST, 401 for a
    // wrong access key, 400 for a body that lacks a field.
    private fun answer(exchange: HttpExchange, handle: (JsonObject) -> Any?) {
        val (status, reply) = when {
            exchange.requestURI.rawPath != exchange.httpContext.path -> 404 to null
            exchange.requestMethod != "POST" -> 405 to null
            exchange.requestHeaders.getFirst("Authorization") != accessKey -> 401 to null
            else -> {
                val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
                val result = body?.let(handle)
                if (result == null) 400 to null else 200 to result
            }
        }
        val bytes = gson.toJson(reply ?: mapOf("status" to status)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
