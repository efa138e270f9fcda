// Stand-in for RxHttp's rxhttp.RxHttpPlugins (library not served): the OkHttpClient, converter, debug
// flag and parameter assembly every request of the generated RxHttp classes uses.
package rxhttp

import okhttp3.OkHttpClient
import rxhttp.wrapper.callback.IConverter
import rxhttp.wrapper.param.Param

object RxHttpPlugins {
    private var client: OkHttpClient? = null
    private var converter: IConverter? = null
    private var assembly: ((Param<*>) -> Param<*>)? = null
    var isDebug = false
        private set

    fun init(okHttpClient: OkHttpClient): RxHttpPlugins = apply { client = okHttpClient }

    fun setDebug(debug: Boolean, segmentPrint: Boolean): RxHttpPlugins = apply { isDebug = debug }

    fun setConverter(converter: IConverter): RxHttpPlugins = apply { this.converter = converter }

    fun setOnParamAssembly(assembly: (Param<*>) -> Param<*>): RxHttpPlugins = apply { this.assembly = assembly }

    fun getOkHttpClient(): OkHttpClient = client ?: OkHttpClient().also { client = it }

    fun getConverter(): IConverter = converter ?: throw IllegalStateException("RxHttpPlugins.setConverter was not called")

    fun onParamAssembly(param: Param<*>): Param<*> = assembly?.invoke(param) ?: param
}
