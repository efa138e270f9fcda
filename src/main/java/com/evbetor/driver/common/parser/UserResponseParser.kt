/*
 * Turns a login or token response into a User and accepts two JSON shapes. A body with
 * access_token maps straight through Gson. A body with value builds a User from that token and an
 * optional user name. Any other body is read as a status: code "0" yields null, and every other
 * code throws ParseException.
 */
package com.evbetor.driver.common.parser

import com.google.gson.Gson
import com.evbetor.baselib.bean.User
import okhttp3.Response
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import java.io.IOException
import java.lang.reflect.Type

open class UserResponseParser<T : Any> : TypeParser<T?> {

    protected constructor() : super()

    constructor(type: Type): super(type)


    @Throws(IOException::class, ParseException::class)
    override fun onParse(response: Response): T? {
        val body = response.body?.string()
        // A missing body or non-JSON text throws here instead of returning null.
        val jsonObject = JSONObject(body!!)

        when {
            jsonObject.has("access_token") -> {
                return Gson().fromJson(body, User::class.java) as T
            }
            jsonObject.has("value") -> {
                var userName: User.UserName? = null
                val additionalObject = jsonObject.optJSONObject("additionalInformation")
                if (additionalObject != null){
                    // user_name holds JSON text, so it is parsed a second time into User.UserName;
                    // getString throws if the key is absent.
                    val userNameStr = additionalObject.getString("user_name")
                    userName = Gson().fromJson(userNameStr, User.UserName::class.java)
                }
                val user = User().apply {
                    access_token  = jsonObject.optString("value")
                    user_name = userName
                }
                return user as T
            }
            else -> {
                val code = jsonObject.optString("code")
                val msg = jsonObject.optString("msg")
                // optString returns "" for a missing code, so that case throws with an empty code,
                // which Throwable.code turns into -1.
                when(code){
                    "0" -> return null
                    else -> { throw ParseException(code, msg, response) }
                }
            }
        }
    }

}
