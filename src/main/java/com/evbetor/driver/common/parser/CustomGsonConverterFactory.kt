package com.evbetor.driver.common.parser

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import rxhttp.wrapper.callback.IConverter
import java.io.IOException
import java.lang.reflect.Type

/**
 * RxHttp 的 Gson 转换器：响应体按类型解析，请求对象写成 JSON；值为任意类型的 Map 里，嵌套对象解析成 HashMap、数组成 ArrayList
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : IConverter {

    override fun <T> convert(body: ResponseBody, type: Type, onResultDecoder: Boolean): T {
        val result: T? = body.use { gson.fromJson(it.charStream(), type) }
        return result ?: throw IOException("响应体为空")
    }

    override fun <T> convert(value: T): RequestBody = gson.toJson(value).toRequestBody("application/json; charset=utf-8".toMediaType())

    companion object {
        @JvmStatic
        fun create() = CustomGsonConverterFactory(GsonBuilder().registerTypeAdapterFactory(ObjectMaps).create())
    }

    /** Map<String, Any?>（及 HashMap）：调用方把其中的对象当 HashMap 取 */
    private object ObjectMaps : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            val raw = type.rawType
            val args = (type.type as? java.lang.reflect.ParameterizedType)?.actualTypeArguments
            if (!raw.isAssignableFrom(HashMap::class.java) || args?.size != 2 || args[1] != Any::class.java) return null
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = gson.toJson(value, Any::class.java, out)

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T? = plain(TypeAdapters.JSON_ELEMENT.read(reader)) as T?
            }
        }

        private fun plain(e: JsonElement): Any? = when {
            e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap()) { (k, v) -> k to plain(v) }
            e.isJsonArray -> e.asJsonArray.mapTo(ArrayList()) { plain(it) }
            e.isJsonNull -> null
            e.asJsonPrimitive.isNumber -> e.asDouble
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            else -> e.asString
        }
    }
}
