/*
 * Builds TLS pieces for an HTTP client from the platform defaults. The socket factory's context
 * uses the wrapper from getX509TrustManager, which passes every check to the default X509 trust
 * manager, and the hostname verifier is HttpsURLConnection's default.
 */
package com.evbetor.driver.mvp.model.api

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 使用系统默认证书与主机名校验的 SSL 配置
 */
object SSLSocketClient {

    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(getX509TrustManager()), SecureRandom()) }.socketFactory

    @JvmStatic
    fun getX509TrustManager(): X509TrustManager = object : X509TrustManager {
        // Looked up once per wrapper object; getSSLSocketFactory builds a new wrapper and context
        // on each call.
        private val delegate = defaultTrustManager()

        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            delegate.checkClientTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            delegate.checkServerTrusted(chain, authType)

        override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
    }

    @JvmStatic
    fun getHostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    private fun defaultTrustManager(): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
}
