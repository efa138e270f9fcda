/*
 * Points the app's endpoints at a local server named by a system property. pointUrls rewrites
 * Url's shared fields in place, so values read before it runs stay unchanged.
 */
package com.evbetor.driver.mvp.model.api

import com.evbetor.driver.mvp.model.entity.Url

/**
 * 本机服务：JVM 系统属性 driver.server（如 http://127.0.0.1:18080）设置后，各 HTTP 地址的协议、主机与端口换成它
 * （路径保留），LBS 取它的主机；未设置时用代码自己的地址。
 */
object LocalServer {

    const val PROPERTY = "driver.server"

    @JvmStatic
    fun url(address: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/') ?: return address
        val start = address.indexOf("://")
        if (start <= 0) return address
        // The path starts at the first '/' after the scheme separator; with none, the result is
        // the server alone. The property is read on every call.
        val end = address.indexOf('/', start + 3).let { if (it < 0) address.length else it }
        return server + address.substring(end)
    }

    @JvmStatic
    fun host(host: String): String =
        System.getProperty(PROPERTY)?.substringAfter("://")?.substringBefore('/')?.substringBefore(':') ?: host

    /** Url 的各地址换成本机服务的 */
    @JvmStatic
    fun pointUrls() {
        Url.BASE_URL = url(Url.BASE_URL)
        Url.H5_URL = url(Url.H5_URL)
        Url.LOGIN_URL = url(Url.LOGIN_URL)
        Url.OSS_URL = url(Url.OSS_URL)
        Url.LBS_URL = host(Url.LBS_URL)
    }
}
