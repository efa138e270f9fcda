// Stand-in for RxHttp's coroutine API (library not served): rxhttp.IRxHttp, IAwait, toParser, await,
// tryAwait and async. A request runs on OkHttp's threads and its parser reads the response there.
package rxhttp

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import kotlin.coroutines.CoroutineContext

interface IRxHttp {
    fun newCall(): Call
}

interface IAwait<T> {
    suspend fun await(): T
}

fun <T> IRxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = newCall().await(parser)
}

suspend fun <T> Call.await(parser: Parser<T>): T = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWith(Result.failure(e))

        override fun onResponse(call: Call, response: Response) {
            if (RxHttpPlugins.isDebug) Log.d("RxHttp", "${call.request().method} ${call.request().url} -> ${response.code}")
            cont.resumeWith(runCatching { response.use { parser.onParse(it) } })
        }
    })
}

suspend fun <T> IAwait<T>.tryAwait(): T? = try {
    await()
} catch (e: Throwable) {
    null
}

fun <T> IAwait<T>.async(
    scope: CoroutineScope,
    context: CoroutineContext = SupervisorJob(),
    start: CoroutineStart = CoroutineStart.DEFAULT
): Deferred<T> = scope.async(context, start) { await() }
