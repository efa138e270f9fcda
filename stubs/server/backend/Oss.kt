// Stand-in for Aliyun OSS and the platform's resource server: the STS token the app asks the API
// for, whose endPoint is this server by name (the SDK treats a named host like a bucket's own domain
// and puts each object at /<key>; an IP endpoint would need a Host setting the app never makes), the
// objects the SDK puts and the app reads back through the OSS domain (/<key>, keys under pub_company/,
// pub_person/, pri_company/), and the multipart resource upload of the custom forms (/resource/...).
// Objects are kept in the state, base64, under "ossObjects" (key) and "resources" (path).
package backend

import backend.BackendServer.Companion.ok
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.Base64
import java.util.UUID

object Oss {
    const val PUBLIC = "driver-public"
    const val PRIVATE = "driver-private"
    const val UPLOAD = "/resource/upload"

    fun mount(server: BackendServer) = with(server) {
        route("/app/v2/oss/getStsToken") { call ->
            call.user()
            val token = UUID.randomUUID().toString()
            state.array("stsTokens").add(token)
            ok(JsonObject().apply {
                addProperty("AccessKeyId", "STS.${token.take(8)}"); addProperty("AccessKeySecret", token.takeLast(12))
                addProperty("SecurityToken", token); addProperty("endPoint", "http://localhost:" + url.substringAfterLast(':'))
                addProperty("bucketName", PRIVATE); addProperty("publicBucketName", PUBLIC)
            })
        }
        for (dir in listOf("/pub_company/", "/pub_person/", "/pri_company/")) createContext(dir) { ex -> synchronized(this) { objects(ex) } }
        createContext("/resource/") { ex -> synchronized(this) { resource(ex) } }
    }

    private fun BackendServer.objects(ex: HttpExchange) {
        val key = ex.requestURI.path.trimStart('/')
        if (ex.requestMethod != "PUT") return send(ex, state.obj("ossObjects").str(key))
        if (state.array("stsTokens").none { it.asString == ex.requestHeaders.getFirst("x-oss-security-token") }) {
            val error = "<Error><Code>InvalidAccessKeyId</Code><Message>The security token you provided is invalid.</Message></Error>"
            return send(ex, Base64.getEncoder().encodeToString(error.toByteArray()), 403, "application/xml")
        }
        state.obj("ossObjects").addProperty(key, Base64.getEncoder().encodeToString(ex.requestBody.readBytes()))
        ex.responseHeaders.add("ETag", "\"${key.hashCode()}\"")
        send(ex, "")
    }

    /** POST /resource/upload (multipart, part "file") answers the stored path; GET /resource/<path> reads it back */
    private fun BackendServer.resource(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, state.obj("resources").str(ex.requestURI.path.removePrefix("/resource/")))
        val boundary = ("--" + ex.requestHeaders.getFirst("Content-Type")!!.substringAfter("boundary=")).toByteArray()
        val body = ex.requestBody.readBytes()
        val head = find(body, "\r\n\r\n".toByteArray(), find(body, "name=\"file\"".toByteArray(), 0)) + 4
        val file = body.copyOfRange(head, find(body, boundary, head) - 2)
        val path = "beeFile/${UUID.randomUUID()}.jpg"
        state.obj("resources").addProperty(path, Base64.getEncoder().encodeToString(file))
        val reply = ok(path).body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        ex.sendResponseHeaders(200, reply.size.toLong())
        ex.responseBody.use { it.write(reply) }
    }

    private fun find(bytes: ByteArray, part: ByteArray, from: Int): Int =
        (from..bytes.size - part.size).first { i -> part.indices.all { bytes[i + it] == part[it] } }

    /** the stored object (base64), or 404 */
    private fun send(ex: HttpExchange, base64: String?, status: Int = 200, type: String = "image/jpeg") {
        val bytes = base64?.let { Base64.getDecoder().decode(it) }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(if (bytes == null) 404 else status, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    /** the bytes of an object the app put, by the address it reads it back from */
    fun publicObject(server: BackendServer, address: String?): ByteArray? {
        val key = address?.substringAfter("://")?.substringAfter('/') ?: return null
        return server.state.obj("ossObjects").str(key)?.let { Base64.getDecoder().decode(it) }
    }
}
