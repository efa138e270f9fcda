/*
 * Turns RxJava emissions and failures into two subclass callbacks: onSuccess gets the emitted
 * value, and onError gets one or more message strings. onNext checks known result wrappers by
 * their status field and sends failed ones to the string onError. The Throwable onError maps
 * exception types and HTTP status codes to fixed Chinese user messages. onSubscribe and onComplete
 * do nothing.
 */
package com.evbetor.baselib.base

import android.net.ParseException
import com.google.gson.JsonParseException
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.bean.PoundQrCode
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import org.json.JSONException
import retrofit2.HttpException

abstract class BaseObserver<T> : Observer<T>{

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        when(t) {
            is BaseResult<*> -> {
                // A null success flag counts as failure, since only an explicit true reaches
                // onSuccess.
                if (t.success == true){
                    onSuccess(t)
                } else {
                    // The message description is passed first and the key second.
                    onError(*arrayOf(t.msgDesc, t.msgKey) as Array<String>)
                }
            } is BaseV1Result<*> -> {
                // Only code 0 counts as success; any other code, e.g. 1, sends msg to onError.
                if(t.code == 0){
                    onSuccess(t)
                } else {
                    onError(*arrayOf(t.msg) as Array<String>)
                }
            } is PoundQrCode -> {
                // PoundQrCode and every other type are passed on without any success check.
                onSuccess(t)
            }
            else -> {
                onSuccess(t)
            }
        }
    }

    override fun onError(e: Throwable) {

        // Throwables that are not Exceptions, such as Errors, fall to the final branch and report
        // an unknown error.
        if ((e is Exception)){
            when (e) { //网络请求错误
                is HttpException -> {
                    //http错误
                    if (e.code() == 404) {
                        onError("访问路径不存在")
                    } else if (e.code() == 401 || e.code() == 403) {
                        onError("网络错误")
                    } else if (e.code() == 408 || e.code() == 504) {
                        onError("网络连接超时")
                    } else if (e.code() == 500 || e.code() == 502 || e.code() == 503) {
                        //服务器内部错误、错误网关、服务不可用
                        onError("服务器异常")
                    } else {
                        // Any other status, e.g. 400, falls back to the generic network message.
                        onError("网络错误")
                    }
                }
                else -> {
                    // Non-HTTP exceptions are matched by type; any unlisted type reports an
                    // unknown error.
                    when (e) {
                        //解析错误
                        is JsonParseException,
                        is ParseException,
                        is JSONException -> onError("解析错误")
                        //连接错误
                        is SocketException -> onError("连接错误，请重试")
                        //网络超时
                        is SocketTimeoutException -> onError("连接超时")
                        //未知主机错误
                        is UnknownHostException,
                        is UnknownServiceException -> onError("网络错误，请切换网络重试")
                        is NumberFormatException -> onError("数字格式化异常")
                        else -> onError("未知错误")
                    }
                }
            }
        } else {
            onError("未知错误")
        }
    }

    /**
     * Receives the whole emitted value, wrapper included, not its inner data.
     */
    abstract fun onSuccess(t: T?)

    /**
     * Receives one message for network and parse failures, or two, description then key, for a
     * failed BaseResult.
     */
    abstract fun onError(vararg msg: String)

}
