/*
 * Maps failures from network calls to an integer code and user-facing text through extension
 * properties on Throwable. code reads the string code carried by RxHttp's HTTP-status and parse
 * exceptions. msgDesc and msgKey both go through getMsg, which picks fixed messages by exception
 * type; for ParseException it splits the message on the "-qy-" separator that BaseResponseParser
 * writes.
 */
package com.evbetor.driver.common.parser

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonParseException
import com.evbetor.driver.app.MineApp
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * 获取错误码
 */
val Throwable.code: Int
    get() {
        // Both RxHttp exceptions carry their code as a String, and every other type gets "-1".
        val code = when (this) {
            is HttpStatusCodeException -> this.statusCode
            is ParseException-> this.errorCode
            else -> "-1"// 未知错误
        }
        // A non-numeric code such as "abc" fails toInt and yields -1, so reading code never
        // throws.
        return try {
            code.toInt()
        } catch (e: Exception) {
            -1
        }
    }

/**
 * 获取错误码描述，如果为null，则默认为 “”
 */
val Throwable.msgDesc: String?
    get() = getMsg(this, 0)

/**
 * 获取错误 key
 */
val Throwable.msgKey: String?
    get() = getMsg(this, 1)

/**
 * Only the ParseException branch uses index (0 for the description, 1 for the key); every other
 * branch returns the same text for msgDesc and msgKey.
 */
private fun getMsg(throwable: Throwable,index: Int): String? {
    val msg: String? = when (throwable) {
        is UnknownHostException ->{
            val context = MineApp.context!!
            // This tells a device with no usable network apart from a host that fails to resolve
            // while a network is available.
            if (!isNetworkConnected(context)){
                "当前无网络，请检查你的网络设置"
            }else{
                "网络连接不可用，请稍后重试！"
            }
        }
        is SocketTimeoutException -> "连接超时,请稍后再试"
        is TimeoutException -> "连接超时,请稍后再试"
        is TimeoutCancellationException -> "连接超时,请稍后再试"
        is ConnectException -> "网络不给力，请稍候重试！"
        is HttpStatusCodeException -> {
            when(throwable.statusCode.toInt()){
                401-> "身份验证失败，请重新登录"
                408-> "网络连接超时"
                500-> "服务器异常"
                504-> "网络连接超时"
                502-> "服务器异常"
                503-> "服务器异常"
                else -> "网络错误"
            }
        }

        is JsonParseException -> "解析错误"
        is android.net.ParseException -> "解析错误"
        is JSONException -> "解析错误"
        is NumberFormatException -> "数字格式化异常"
        is ParseException -> {
            if (throwable.message.isNullOrEmpty()) "" else {
                val split = throwable.message!!.split("-qy-")
                // "Bad input-qy-k1" gives "Bad input" for index 0 and "k1" for index 1; a message
                // without the separator splits into one part, so index 1 returns the whole
                // message.
                if (index < split.size) split[index] else throwable.message
            }
        }
        else -> ""
    }
    return msg
}

/**
 * A device counts as connected only when an active network exists and reports itself available.
 */
private fun isNetworkConnected(context: Context): Boolean {
    val mConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mNetworkInfo: NetworkInfo? = mConnectivityManager.activeNetworkInfo
    return mNetworkInfo != null && mNetworkInfo.isAvailable
}
