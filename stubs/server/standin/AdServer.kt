// Stand-in for the ad server of the ad SDK (com.brabevel.yesdk): answers the SDK's API paths in its
// envelope {code, msg, data}. Ads are not rebuilt: every splash is the SDK's own platform (6, unless
// splashPlatform names another) with a plain one-colour image served here; other ad kinds get "no ad".
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO

class AdServer : HttpHandler {

    /** What the SDK sent: each request's path and its form (or query) fields, in order. */
    val requests: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(ArrayList())

    /** The device numbers handed out, by the device's Android id. */
    private val devices = HashMap<String, String>()

    private var server: HttpServer? = null

    /** The platform number the splash answer names. */
    @Volatile
    var splashPlatform = 6

    val port: Int
        get() = server!!.address.port

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val form = fields(String(exchange.requestBody.readBytes()) + "&" + (exchange.requestURI.rawQuery ?: ""))
        requests.add(path to form)
        when {
            path.startsWith("ad/file/") -> send(exchange, "image/png", placeholderPng())
            // the ids of other ad networks: none, so the SDK starts none of them
            path == "ad/api/getAppId" -> answer(exchange, emptyMap<String, String>())
            path == "ad/apiinit/device" -> answer(exchange, mapOf("DID" to synchronized(devices) {
                devices.getOrPut(form["android_id"] ?: "") { (devices.size + 1).toString() }
            }))
            path == "ad/api/opening" -> answer(exchange, mapOf(
                "app_id" to form["app_id"], "ad_id" to form["ad_id"], "platform" to splashPlatform, "ad_type" to 1
            ))
            path == "ad/api/customAd" -> answer(exchange, mapOf(
                "ad_file" to "http://${exchange.requestHeaders.getFirst("Host")}/ad/file/${form["ad_id"]}.png",
                "jump_way" to 3, "tag_m_id" to form["ad_id"]
            ))
            path.startsWith("ad/apireport/") -> answer(exchange, emptyMap<String, String>())
            else -> send(exchange, "application/json", Gson().toJson(mapOf("code" to 0, "msg" to "no ad: $path")).toByteArray())
        }
    }

    private fun answer(exchange: HttpExchange, data: Any) {
        send(exchange, "application/json", Gson().toJson(mapOf("code" to 1, "msg" to "ok", "data" to data)).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun fields(form: String): Map<String, String> = form.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun placeholderPng(): ByteArray {
        val image = BufferedImage(108, 192, BufferedImage.TYPE_INT_RGB)
        image.graphics.apply { color = java.awt.Color(0x2E7D32); fillRect(0, 0, 108, 192) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun stop() {
        server?.stop(0)
    }

    companion object {
        /** Serves the ad paths alone on 127.0.0.1:port (0: any free port). */
        @JvmStatic
        fun start(port: Int): AdServer {
            val handler = AdServer()
            handler.server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/", handler)
                start()
            }
            return handler
        }
    }
}
