package com.evbetor.driver.common.parser

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import rxhttp.wrapper.callback.IConverter
import java.io.IOException
import java.lang.reflect.Type

/**
 * RxHttp 的 Gson 转换器：响应体按类型解析，请求对象写成 JSON
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : IConverter {

    override fun <T> convert(body: ResponseBody, type: Type, onResultDecoder: Boolean): T {
        val result: T? = body.use { gson.fromJson(it.charStream(), type) }
        return result ?: throw IOException("响应体为空")
    }

    override fun <T> convert(value: T): RequestBody = gson.toJson(value).toRequestBody("application/json; charset=utf-8".toMediaType())

    companion object {
        @JvmStatic
        fun create() = CustomGsonConverterFactory(Gson())
    }
}
