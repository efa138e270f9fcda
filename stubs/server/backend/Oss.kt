// Stand-in for Aliyun OSS: the STS token the app asks the backend for, and the buckets the OSS SDK puts
// objects into and reads them from. The token's endpoint is this server by name (the SDK wants a host
// header of its own for an IP endpoint), which the SDK treats as a custom domain: objects are addressed as
// /<key>, and the app's keys start with its folders (pub_company/, pub_person/ public; pri_company/ private).
// Objects are kept in the state under "ossObjects" (Base64), by key.
package backend

import backend.BackendServer.Companion.ok
import com.google.gson.JsonObject
import java.util.Base64

object Oss {

    const val PUBLIC = "driver-public"
    const val PRIVATE = "driver-private"

    fun mount(server: BackendServer) = with(server) {
        route("/app/v2/oss/getStsToken") { call ->
            call.user()
            ok(JsonObject().apply {
                addProperty("AccessKeyId", "STS.local"); addProperty("AccessKeySecret", "local-secret")
                addProperty("SecurityToken", "local-token"); addProperty("Expiration", "2099-12-31T00:00:00Z")
                addProperty("endPoint", url.replace("127.0.0.1", "localhost"))
                addProperty("publicBucketName", PUBLIC); addProperty("bucketName", PRIVATE)
            })
        }
        for (folder in listOf("pub_company", "pub_person", "pri_company")) createContext("/$folder/") { exchange ->
            val key = exchange.requestURI.path.removePrefix("/")
            val (status, bytes) = synchronized(server) {
                val objects = state.obj("ossObjects")
                when (exchange.requestMethod) {
                    "PUT", "POST" -> 200 to ByteArray(0).also {
                        objects.addProperty(key, Base64.getEncoder().encodeToString(exchange.requestBody.readBytes()))
                    }
                    else -> objects.str(key)?.let { 200 to Base64.getDecoder().decode(it) } ?: (404 to ByteArray(0))
                }
            }
            exchange.responseHeaders.add("ETag", "\"${key.hashCode()}\"")
            exchange.responseHeaders.add("x-oss-request-id", key.hashCode().toString())
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** the public object an address names, whatever its host (the app builds them on several image hosts) */
    fun publicObject(server: BackendServer, address: String?): ByteArray? {
        val key = address?.substringAfter("://")?.substringAfter('/') ?: return null
        return server.state.obj("ossObjects").str(key)?.let { Base64.getDecoder().decode(it) }
    }
}
