/*
 * Adds authorization, environment and device headers to each outgoing request, then checks each
 * response. The body is read fully as a string and parsed as JSON; an invalid_token error triggers
 * a user-expired broadcast. The string is then put into a new body on a rebuilt response, because
 * reading it consumes the original stream.
 */
package com.evbetor.driver.mvp.model.api

import android.content.Intent
import com.blankj.utilcode.util.DeviceUtils
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.common.manager.AppManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * 请求
 */
class BaseRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val requestBuilder = chain.request().newBuilder()

        // A caller-supplied Authorization header is kept as is; otherwise the stored access token
        // is added, except on the environment-type and latest-version endpoints.
        val token = chain.request().headers["Authorization"]
        if (token.isNullOrEmpty()) {
            val url = chain.request().url.toString()
            if (url.indexOf("/app/v2/environment/getEnvironmentType") == -1
                && url.indexOf("/app/v2/version/getLatestVersion") == -1
            ) {
                //不是获取环境与版本信息的url
                val accessToken = UserManager.instance.user.access_token
                if (!accessToken.isNullOrEmpty()) {
                    // For example, access token abc becomes the header value Bearer abc.
                    val token = "Bearer $accessToken"
                    requestBuilder.addHeader("Authorization", token)
                }
            }
        }

        requestBuilder.addHeader("env", "pro")

        val deviceId = DeviceUtils.getAndroidID()
        requestBuilder.addHeader("deviceId", deviceId)

        val originalResponse = chain.proceed(requestBuilder.build())


        //通过如下方法获取response的responseBody
        val responseBody = originalResponse.body?.string()

        //转换为json
        val jsonObject: JSONObject? = try {
            // A null body makes !! throw, and a non-object body fails to parse; both leave
            // jsonObject null and skip the token check.
            JSONObject(responseBody!!)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        //解析
        jsonObject?.also {
            if (it.has("error") && it.optString("error") == "invalid_token") {
                //token失效，发送用户信息过期广播
                val intent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
                intent.setPackage("com.evbetor.driver")
                // Sent only when a top activity exists; otherwise the expiry is not broadcast.
                AppManager.getInstance()?.topActivity?.sendBroadcast(intent)
            }

        }

        val newBuilder = originalResponse.newBuilder()

        var newResponseBody: ResponseBody? = null

        if (responseBody != null) {
            // Uses the original content type; a null body leaves the new response without a body.
            newResponseBody = ResponseBody.create(originalResponse.body?.contentType(), responseBody)
        }

        newBuilder.body(newResponseBody)


        return newBuilder.build()
    }

}
