// Stand-in for RxHttp's rxhttp.wrapper.param.Param (library not served): one request's URL, headers
// and parameters, sent as a query (GET), a JSON body (postJson) or a form/multipart body (postForm).
package rxhttp.wrapper.param

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.RxHttpPlugins
import java.io.File

/**
 * Every file part is sent as application/octet-stream in this stub (see addFile's use below),
 * whereas RxHttp picks each part's media type from the file name.
 */
@Suppress("UNCHECKED_CAST")
open class Param<P : Param<P>>(val url: String, val method: Method) {

    enum class Method { GET, POST_JSON, POST_FORM }

    private val headers = Headers.Builder()
    private val params = LinkedHashMap<String, Any?>()
    private val files = ArrayList<Pair<String, File>>()
    var isAssemblyEnabled = true
        private set

    fun addHeader(key: String, value: String?): P = apply { if (value != null) headers.add(key, value) } as P

    fun add(key: String, value: Any?): P = apply { params[key] = value } as P

    fun addAll(map: Map<out String?, Any?>): P = apply { map.forEach { (k, v) -> if (k != null) params[k] = v } } as P

    fun addFile(key: String, file: File): P = apply { files.add(key to file) } as P

    fun setAssemblyEnabled(enabled: Boolean): P = apply { isAssemblyEnabled = enabled } as P

    fun buildRequest(): Request {
        val builder = Request.Builder().headers(headers.build())
        return when (method) {
            Method.GET -> builder.url(url.toHttpUrl().newBuilder().apply {
                params.forEach { (k, v) -> addQueryParameter(k, v?.toString()) }
            }.build()).get()
            Method.POST_JSON -> builder.url(url).post(RxHttpPlugins.getConverter().convert(params))
            Method.POST_FORM -> builder.url(url).post(
                if (files.isEmpty()) FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v?.toString() ?: "") } }.build()
                else MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                    params.forEach { (k, v) -> addFormDataPart(k, v?.toString() ?: "") }
                    files.forEach { (k, f) -> addFormDataPart(k, f.name, f.asRequestBody("application/octet-stream".toMediaTypeOrNull())) }
                }.build()
            )
        }.build()
    }
}
