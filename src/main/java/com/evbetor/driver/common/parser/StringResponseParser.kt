/*
 * Returns the whole response body as text, with no envelope or error-code check, and gives null
 * when the response has no body.
 */
package com.evbetor.driver.common.parser

import okhttp3.Response
import rxhttp.wrapper.parse.TypeParser
import java.io.IOException
import java.lang.reflect.Type

open class StringResponseParser<T : Any> : TypeParser<T?> {

    protected constructor() : super()

    constructor(type: Type): super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T? {
        val body = response.body?.string()
        return body as? T
    }

}
