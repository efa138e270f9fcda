// Stand-in for the app's servers over HTTP (API host, login host, H5 pages, OSS): one server on this
// machine that answers in the app's JSON envelopes and keeps its state in memory, seeded from
// seed.json and the areas' seed-<area>.json. Areas add their paths with route(); other stand-ins mount handlers with createContext().
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class BackendServer private constructor() {

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = HashMap<String, (Call) -> Reply>()
    val url = "http://127.0.0.1:${http.address.port}"

    /** what the jobs saved; starts as seed.json */
    @Volatile
    var state: JsonObject = seed()
        private set

    init {
        http.createContext("/") { exchange -> answer(exchange) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        Account.mount(this)
        Goods.mount(this)
        Waybill.mount(this)
        Oss.mount(this)
        Mine.mount(this)
        Company.mount(this)
        Background.mount(this)
        Square.mount(this)
        http.createContext("/ad/", standin.AdServer())
        http.start()
    }

    /** answers POST/GET [path] (also "/prefix/" for every path below it) */
    fun route(path: String, handler: (Call) -> Reply) = synchronized(routes) { routes[path] = handler }

    /** mounts another stand-in's handler, e.g. the ad server's */
    fun createContext(path: String, handler: HttpHandler) {
        http.createContext(path, handler)
    }

    /** back to seed.json */
    fun reset() {
        state = seed()
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.path
            val handler = synchronized(routes) { routes[path] ?: routes.entries.firstOrNull { it.key.endsWith("/") && path.startsWith(it.key) }?.value }
            handler?.let { synchronized(this) { it(Call(exchange, this)) } } ?: Reply(404, fail("不存在的接口 $path", "not_found", 404).body)
        } catch (e: InvalidToken) {
            Reply(401, """{"error":"invalid_token","error_description":"Invalid access token"}""")
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    class Reply(val status: Int, val body: String, val type: String = "application/json;charset=UTF-8")

    private class InvalidToken : RuntimeException()

    /** one request: its JSON body or form fields, its query, and the signed-in user */
    class Call(val exchange: HttpExchange, val server: BackendServer) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val query: Map<String, String> = fields(exchange.requestURI.rawQuery)
        val form: Map<String, String> =
            if (exchange.requestHeaders.getFirst("Content-Type")?.contains("form-urlencoded") == true) fields(text) else emptyMap()
        val json: JsonObject by lazy { if (text.isBlank() || form.isNotEmpty()) JsonObject() else JsonParser.parseString(text).asJsonObject }

        /** a JSON field, a form field or a query parameter */
        fun param(name: String): String? = json.get(name)?.takeUnless { it.isJsonNull }?.asString ?: form[name] ?: query[name]

        val token: String? get() = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

        /** the user of the Bearer token; an unknown token gets the login host's invalid_token answer */
        fun user(): JsonObject = token?.let { server.state.obj("tokens").get(it)?.asString }
            ?.let { phone -> server.state.list("users").firstOrNull { it.str("phone") == phone } } ?: throw InvalidToken()

        private fun fields(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }

    companion object {
        val gson = Gson()

        private var running: BackendServer? = null

        /** the one server of this JVM, started on a free port; driver.server points the app at it (again, should a test have moved it) */
        @Synchronized
        fun start(): BackendServer = (running ?: BackendServer().also { running = it }).also {
            System.setProperty("driver.server", it.url)
        }

        /** seed.json and each area's seed-<area>.json beside it, their top-level entries together */
        private fun seed(): JsonObject {
            val dir = java.io.File(BackendServer::class.java.getResource("seed.json")!!.toURI()).parentFile
            return JsonObject().apply {
                dir.listFiles { f -> f.name.matches(Regex("seed(-.*)?\\.json")) }!!.sorted().forEach { file ->
                    JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (k, v) -> add(k, v) }
                }
            }
        }

        /** {"code":200,"success":true,"data":…} */
        fun ok(data: Any? = null) = envelope(JsonObject().apply {
            addProperty("code", 200); addProperty("success", true); add("data", tree(data))
        })

        /** a refused request: msgDesc is shown, msgKey lets the app tell cases apart */
        fun fail(msgDesc: String, msgKey: String = "fail", code: Int = 500) = envelope(JsonObject().apply {
            addProperty("code", code); addProperty("success", false); addProperty("msgDesc", msgDesc); addProperty("msgKey", msgKey)
        })

        /** the V1 envelope: code 0 is success */
        fun v1(msg: String, code: Int = 0, data: Any? = null) = envelope(JsonObject().apply {
            addProperty("code", code); addProperty("msg", msg); add("data", tree(data))
        })

        fun envelope(body: JsonObject, status: Int = 200) = Reply(status, body.toString())

        fun tree(data: Any?): JsonElement = if (data is JsonElement) data else data?.let { gson.toJsonTree(it) } ?: JsonNull.INSTANCE
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject().also { add(name, it) }

fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

fun JsonObject.list(name: String): List<JsonObject> = array(name).map { it.asJsonObject }
