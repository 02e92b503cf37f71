// Stub backend server standing in for the CMS backend: a small HTTP server (JDK HttpServer) that the
// app talks to on this machine, answering from stubs/src/main/resources/stub-data.json.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** An answer with an HTTP code other than 200, sent as {"message": ..., "errors": [{"message": ...}]}. */
class HttpError(val code: Int, message: String) : Exception(message)

/** One request: path segments, query and body fields (query, form or JSON body), headers. */
class Request(
    val method: String,
    val segments: List<String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val headers: Headers
) {
    /** A field from the query, then the body; JSON arrays come back comma-joined. */
    fun param(name: String): String? = query[name] ?: body.get(name)?.let { e ->
        if (e.isJsonArray) e.asJsonArray.joinToString(",") { it.asString } else if (e.isJsonNull) null else e.asString
    }

    fun header(name: String): String? = headers.getFirst(name)
}

class StubServer private constructor(private val http: HttpServer, val store: StubStore) {
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port/"
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val routes = Routes(store).all

    fun stop() {
        http.stop(0)
        executor.shutdown()
    }

    private fun handle(exchange: HttpExchange) {
        var code = 200
        var type = "application/json; charset=utf-8"
        val bytes: ByteArray = try {
            val path = exchange.requestURI.rawPath.trim('/')
            val segments = if (path.isEmpty()) emptyList() else path.split('/').map { decode(it) }
            if (exchange.requestMethod == "GET" && segments.firstOrNull() == "media") {
                type = "image/png"
                image(segments.last())
            } else {
                val request = Request(exchange.requestMethod, segments, parseForm(exchange.requestURI.rawQuery),
                    readBody(exchange), exchange.requestHeaders)
                val route = routes.firstOrNull { it.matches(request) }
                    ?: throw HttpError(404, "No route for ${request.method} /$path")
                val base = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port") + "/"
                val result = synchronized(store) { route.handler(request) }
                if (result is String) type = "text/html; charset=utf-8"
                (result as? String ?: gson.toJson(result)).replace("{base}", base).toByteArray()
            }
        } catch (e: HttpError) {
            code = e.code
            gson.toJson(errorBody(e.message ?: "")).toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            code = 500
            gson.toJson(errorBody("Server error: $e")).toByteArray()
        }
        System.err.println("stub ${exchange.requestMethod} ${exchange.requestURI} -> $code")
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun errorBody(message: String) = JsonObject().apply {
        addProperty("message", message)
        add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", message) }) })
    }

    private fun readBody(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (text.isBlank()) return JsonObject()
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (contentType.contains("json") || text.trimStart().startsWith("{")) {
            return JsonParser.parseString(text).asJsonObject
        }
        return JsonObject().apply { parseForm(text).forEach { (k, v) -> addProperty(k, v) } }
    }

    private fun parseForm(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val map = LinkedHashMap<String, String>()
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val key = decode(if (i < 0) pair else pair.substring(0, i))
            val value = if (i < 0) "" else decode(pair.substring(i + 1))
            // A repeated key (e.g. post_ids[]=1&post_ids[]=2) is comma-joined.
            map[key] = map[key]?.let { "$it,$value" } ?: value
        }
        return map
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    /** A plain square PNG whose colour comes from the file name, for post images and icons. */
    private fun image(name: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = 0x406080 or (name.hashCode() and 0x7F7F7F)
        for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Stub backend server running at ${server.url}")
        }

        /** Starts on 127.0.0.1 at [port] (0 = a free port) with a fresh copy of the data file. */
        @JvmStatic
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http, StubStore.load())
            http.createContext("/") { server.handle(it) }
            http.executor = server.executor
            http.start()
            return server
        }
    }
}

/** A route: method and path; the handler answers JSON, or HTML when it returns a String. */
class Route(private val method: String, private val path: String, val handler: (Request) -> Any) {
    fun matches(request: Request) = request.method == method && request.segments.joinToString("/") == path
}
