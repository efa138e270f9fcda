/*
 * Converts RxHttp response bodies to objects and request objects to JSON bodies, using one Gson
 * built by create(). That Gson has HashMapFactory registered, which reads untyped maps by walking
 * the JSON tree itself. Writing still goes through Gson's own adapter.
 */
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
 * RxHttp 的 Gson 转换器：响应体按类型解析，请求对象写成 JSON；值为任意类型的 Map 里，嵌套对象解析成 HashMap、数组成 ArrayList
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : IConverter {

    override fun <T> convert(body: ResponseBody, type: Type, onResultDecoder: Boolean): T {
        // use closes the body even when parsing throws. fromJson gives null for an empty body or a
        // literal JSON null, which the next line turns into an IOException.
        val result: T? = body.use { gson.fromJson(it.charStream(), type) }
        return result ?: throw IOException("响应体为空")
    }

    override fun <T> convert(value: T): RequestBody = gson.toJson(value).toRequestBody("application/json; charset=utf-8".toMediaType())

    /** Untyped maps come back as HashMap all the way down (nested objects too): the screens cast them so. */
    private object HashMapFactory : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            // The second type argument, i.e. V in Map<K, V>. It is null for a raw Map, which then
            // counts as untyped.
            val values = (type.type as? ParameterizedType)?.actualTypeArguments?.getOrNull(1)
            // Map<String, Any> and HashMap<String, Any> qualify. TreeMap (HashMap is not
            // assignable to it) and Map<String, String> return null here and fall back to Gson's
            // defaults.
            if (!Map::class.java.isAssignableFrom(type.rawType) || !type.rawType.isAssignableFrom(HashMap::class.java) ||
                (values != null && TypeToken.get(values).rawType != Any::class.java)) return null
            // The adapter Gson would pick without this factory, kept so writing behaves as before.
            val delegate = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T = value(reader) as T
            }
        }

        private fun value(reader: JsonReader): Any? = when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> HashMap<String, Any?>().apply {
                reader.beginObject()
                while (reader.hasNext()) put(reader.nextName(), value(reader))
                reader.endObject()
            }
            JsonToken.BEGIN_ARRAY -> ArrayList<Any?>().apply {
                reader.beginArray()
                while (reader.hasNext()) add(value(reader))
                reader.endArray()
            }
            JsonToken.STRING -> reader.nextString()
            // Every JSON number becomes a Double, so 3 reads back as 3.0.
            JsonToken.NUMBER -> reader.nextDouble()
            JsonToken.BOOLEAN -> reader.nextBoolean()
            else -> reader.nextNull().let { null }
        }
    }

    companion object {
        @JvmStatic
        fun create() = CustomGsonConverterFactory(GsonBuilder().registerTypeAdapterFactory(HashMapFactory).create())
    }
}
