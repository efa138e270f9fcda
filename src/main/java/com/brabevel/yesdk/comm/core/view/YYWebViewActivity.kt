package com.brabevel.yesdk.comm.core.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brabevel.yesdk.comm.UERepository

/**
 * Opens an ad's link (extra yy_url) in a WebView. When the ad's ids come along, the opening is
 * reported; when the page does not load, the spare address (yy_other_url) is tried once.
 */
class YYWebViewActivity : Activity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        var otherUrl = intent.getStringExtra("yy_other_url")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val url = otherUrl
                if (request.isForMainFrame && !url.isNullOrBlank()) {
                    otherUrl = null
                    view.loadUrl(url)
                }
            }
        }
        val url = intent.getStringExtra("yy_url")
        if (url == null) {
            finish()
            return
        }
        webView.loadUrl(url)
        val adId = intent.getStringExtra("YY_ad_id")
        val linkId = intent.getStringExtra("yy_link_id")
        if (adId != null && linkId != null) {
            UERepository.reportOpenWebsite(this, adId, intent.getStringExtra("yy_ad_type") ?: "",
                linkId, intent.getStringExtra("yy_coockie") ?: "")
        }
    }
}
