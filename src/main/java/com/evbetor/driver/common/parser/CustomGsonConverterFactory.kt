package com.evbetor.driver.common.parser

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import rxhttp.wrapper.callback.IConverter
import java.io.IOException
import java.lang.reflect.ParameterizedType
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
        fun create() = CustomGsonConverterFactory(GsonBuilder().registerTypeAdapterFactory(HashMaps).create())
    }

    /** maps of untyped values hold their nested objects as HashMap and arrays as ArrayList, as the screens cast them */
    private object HashMaps : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            val valueType = (type.type as? ParameterizedType)?.actualTypeArguments?.getOrNull(1) ?: Any::class.java
            if (!Map::class.java.isAssignableFrom(type.rawType) || !type.rawType.isAssignableFrom(HashMap::class.java) || valueType != Any::class.java) return null
            val delegate = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T = value(reader) as T
            }
        }

        private fun value(reader: JsonReader): Any? = when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> HashMap<String, Any?>().also { map ->
                reader.beginObject()
                while (reader.hasNext()) map[reader.nextName()] = value(reader)
                reader.endObject()
            }
            JsonToken.BEGIN_ARRAY -> ArrayList<Any?>().also { list ->
                reader.beginArray()
                while (reader.hasNext()) list.add(value(reader))
                reader.endArray()
            }
            JsonToken.STRING -> reader.nextString()
            JsonToken.NUMBER -> reader.nextDouble()
            JsonToken.BOOLEAN -> reader.nextBoolean()
            else -> reader.nextNull().let { null }
        }
    }
}
