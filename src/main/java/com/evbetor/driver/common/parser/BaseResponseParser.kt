/*
 * Parses a response whose JSON wraps the payload in a BaseResult envelope with a code, message
 * parts and data, and returns the data as T. The body is read once, and the response is rebuilt
 * from that text so convertTo can read it while the raw string stays available. A non-null code
 * other than 200 throws ParseException with a message that Throwable.msgDesc and msgKey split.
 */
package com.evbetor.driver.common.parser

import com.evbetor.baselib.bean.BaseResult
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.convertTo
import java.io.IOException
import java.lang.reflect.Type

open class BaseResponseParser<T> : TypeParser<T> {

    protected constructor() : super()

    constructor(type: Type): super(type)


    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val type: MediaType? = response.body?.contentType()
        // string() consumes the body stream, so the response must be rebuilt from this text before
        // convertTo reads it.
        val body = response.body?.string()
        val tempResponse = response.newBuilder()
            .body(
                body?.toResponseBody(type)
            )
            .build()
        val data = convertTo<BaseResult<T>>(tempResponse, *types)
        var t: T? = data.data
        // data 为空且期望 String 时，返回原始响应体
        if (t == null && types[0] === String::class.java) {
            t = body as? T
        }
        // This check runs after data is extracted, so a failing code throws even when data is
        // present, and a null code counts as success.
        if (data.code != null && data.code != 200) {
            // msgDesc 与 msgKey 以 "-qy-" 拼接，供 Throwable.msgDesc / msgKey 拆分
            throw ParseException(data.code.toString(), data.msgDesc + "-qy-" + data.msgKey, response)
        }
        return t as T
    }

}
