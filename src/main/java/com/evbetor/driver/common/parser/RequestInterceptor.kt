/*
 * Checks each response body for error JSON before the parsers see it. An "error" of unauthorized
 * or invalid_grant becomes a ParseException with code "-1", while invalid_token sends a broadcast
 * to the app's own package and lets the response continue. The body is read into a string once and
 * then put back, so later parsers can still read it.
 */
package com.evbetor.driver.common.parser

import android.content.Intent
import com.evbetor.driver.common.manager.AppManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import rxhttp.wrapper.exception.ParseException
import java.io.IOException

class RequestInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        val body = originalResponse.body?.string()
        var jsonObject: JSONObject? = null
        // A null body or text that is not a JSON object is caught here, leaving jsonObject null,
        // so the response passes through unchanged.
        try {
            jsonObject = JSONObject(body!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (jsonObject != null && jsonObject.has("error")) {
            val error = jsonObject.optString("error")
            val errorMsg = jsonObject.optString("error_description")
            if ("unauthorized" == error) {
                // With code "-1", Throwable.code reports -1, and because there is no "-qy-"
                // separator, msgKey returns the whole description.
                throw ParseException("-1",  errorMsg,originalResponse)
            }
            else if ("invalid_grant"== error) {
                throw ParseException("-1",  "用户名或密码错误",originalResponse)
            }
            else if ("invalid_token"== error) {
                // token 失效，通知登录信息过期
                val logIntent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
                logIntent.setPackage("com.evbetor.driver")
                // If no activity is on top, the safe calls skip the broadcast.
                AppManager.getInstance()?.topActivity?.sendBroadcast(logIntent)
            }
        }
        // 响应体已被读取，需重新构建
        return originalResponse.newBuilder()
            .body(body?.toResponseBody(originalResponse.body?.contentType()))
            .build()
    }
}
