package com.evbetor.baselib.video

import android.view.View
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient

/**
 * Chrome client that plays a page's full-screen video through VideoImpl. Back first leaves the
 * video: canGoBack tells whether a video is full screen, goBack leaves it.
 */
open class VideoWebChromeClient(private val videoImpl: VideoImpl) : WebChromeClient() {

    override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
        videoImpl.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        videoImpl.onHideCustomView()
    }

    fun canGoBack(): Boolean = videoImpl.isVideoState()

    fun goBack() {
        videoImpl.onHideCustomView()
    }
}
