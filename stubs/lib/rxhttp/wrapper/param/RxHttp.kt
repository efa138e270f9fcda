// Stand-in for the class RxHttp's annotation processor generates (rxhttp.wrapper.param.RxHttp): builds
// a request with chained calls and runs it through RxHttpPlugins' client. RxHttp's own factory takes
// absolute URLs; RxBaseHttp and RxOssHttp put their domain before a path.
package rxhttp.wrapper.param

import okhttp3.Call
import rxhttp.IRxHttp
import rxhttp.RxHttpPlugins
import java.io.File

class RxHttp(private val param: Param<*>) : IRxHttp {

    fun add(key: String, value: Any?) = apply { param.add(key, value) }

    fun addAll(map: Map<out String?, Any?>) = apply { param.addAll(map) }

    fun addHeader(key: String, value: String?) = apply { param.addHeader(key, value) }

    fun addFile(key: String, file: File) = apply { param.addFile(key, file) }

    fun setAssemblyEnabled(enabled: Boolean) = apply { param.setAssemblyEnabled(enabled) }

    override fun newCall(): Call {
        val p = if (param.isAssemblyEnabled) RxHttpPlugins.onParamAssembly(param) else param
        return RxHttpPlugins.getOkHttpClient().newCall(p.buildRequest())
    }

    /** get/postJson/postForm of one domain: a path is put after [domain], an absolute URL stands. */
    open class Factory(private val domain: () -> String) {
        fun get(url: String, vararg formatArgs: Any?) = create(url, formatArgs, Param.Method.GET)

        fun postJson(url: String, vararg formatArgs: Any?) = create(url, formatArgs, Param.Method.POST_JSON)

        fun postForm(url: String, vararg formatArgs: Any?) = create(url, formatArgs, Param.Method.POST_FORM)

        private fun create(url: String, formatArgs: Array<out Any?>, method: Param.Method): RxHttp {
            val path = if (formatArgs.isEmpty()) url else String.format(url, *formatArgs)
            val absolute = if (path.startsWith("http")) path else domain().trimEnd('/') + "/" + path.trimStart('/')
            return RxHttp(object : Param<Nothing>(absolute, method) {})
        }
    }

    companion object : Factory({ "" })
}
