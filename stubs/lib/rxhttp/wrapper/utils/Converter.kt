// Stand-in for RxHttp's rxhttp.wrapper.utils.convertTo (library not served): a non-2xx response throws
// HttpStatusCodeException, else the body goes through RxHttpPlugins' converter as rawType<types>.
package rxhttp.wrapper.utils

import com.google.gson.reflect.TypeToken
import okhttp3.Response
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import java.lang.reflect.Type

inline fun <reified R> Parser<*>.convertTo(response: Response, vararg types: Type): R =
    convert(response, R::class.java, types)

fun <R> Parser<*>.convertTo(response: Response, rawType: Type, vararg types: Type): R = convert(response, rawType, types)

@PublishedApi
internal fun <R> convert(response: Response, rawType: Type, types: Array<out Type>): R {
    val body = response.body ?: throw IOException("${response.request.url} has no body")
    if (!response.isSuccessful) throw HttpStatusCodeException(response, body.string())
    val type = if (types.isEmpty()) rawType else TypeToken.getParameterized(rawType, *types).type
    // This stub always uses the global converter and passes false for result decoding, whereas
    // RxHttp takes the request's own converter and decoding flag when the request carries them.
    return RxHttpPlugins.getConverter().convert(body, type, false)
}
