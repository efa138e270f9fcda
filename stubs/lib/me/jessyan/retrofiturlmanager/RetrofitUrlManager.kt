// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager, library not served): named domains;
// a request with the header "Domain-Name: <name>" is sent to that domain's scheme, host, port and path
// prefix.
package me.jessyan.retrofiturlmanager

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class RetrofitUrlManager private constructor() {

    private val domains = HashMap<String, HttpUrl>()

    @Synchronized
    fun putDomain(domainName: String, domainUrl: String) {
        domains[domainName] = domainUrl.toHttpUrl()
    }

    @Synchronized
    fun fetchDomain(domainName: String): HttpUrl? = domains[domainName]

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor(Interceptor { chain ->
        val request = chain.request()
        val name = request.header(DOMAIN_NAME)
        val domain = name?.let { fetchDomain(it) }
        if (domain == null) chain.proceed(request.newBuilder().removeHeader(DOMAIN_NAME).build())
        else {
            val url = request.url.newBuilder().scheme(domain.scheme).host(domain.host).port(domain.port)
                .encodedPath(domain.encodedPath.trimEnd('/') + request.url.encodedPath).build()
            chain.proceed(request.newBuilder().removeHeader(DOMAIN_NAME).url(url).build())
        }
    })

    companion object {
        const val DOMAIN_NAME = "Domain-Name"
        private val instance = RetrofitUrlManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
