/*
 * Holds one lazily created Retrofit whose OkHttp client is wrapped by RetrofitUrlManager, with
 * 15-second connect, read and write timeouts. create() returns service proxies from it.
 */
package com.evbetor.driver.mvp.model.api

import com.evbetor.driver.mvp.model.entity.Url
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 入口：域名由 RetrofitUrlManager 按 Domain-Name 头切换，BaseRequestInterceptor 加公共请求头
 */
class Api private constructor() {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(LocalServer.url(Url.BASE_URL).trimEnd('/') + "/")
        .client(
            RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(BaseRequestInterceptor())
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        // by lazy is synchronized by default, so concurrent first calls still build one Retrofit.
        private val api by lazy { Api() }

        @JvmStatic
        fun getInstance(): Api = api
    }
}
