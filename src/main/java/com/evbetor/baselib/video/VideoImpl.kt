/*
 * onShowCustomView saves the callback and the current orientation before changing them, and
 * onHideCustomView puts back what was saved. A non-null videoContainer is the full-screen state
 * that both methods check.
 */
package com.evbetor.baselib.video

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * Full-screen video of a web page: the page's video view covers the activity in landscape while the
 * WebView is hidden, and leaving restores the WebView, the orientation and the window flags.
 */
class VideoImpl(private val activity: Activity, private val webView: WebView?) {

    private var videoContainer: FrameLayout? = null
    private var callback: IX5WebChromeClient.CustomViewCallback? = null
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun isVideoState(): Boolean = videoContainer != null

    fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
        // A second video while one is already full screen is refused: its callback is told at once
        // to hide it.
        if (isVideoState()) {
            callback?.onCustomViewHidden()
            return
        }
        this.callback = callback
        // Saved so that leaving restores whatever orientation was requested before, not a fixed
        // one.
        orientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        webView?.visibility = View.GONE
        val container = FrameLayout(activity)
        container.setBackgroundColor(0xFF000000.toInt())
        container.addView(view, FrameLayout.LayoutParams(-1, -1))
        (activity.window.decorView as ViewGroup).addView(container, ViewGroup.LayoutParams(-1, -1))
        videoContainer = container
    }

    fun onHideCustomView() {
        // Returns when no video is shown, so a second call neither restores nor notifies again.
        val container = videoContainer ?: return
        (activity.window.decorView as ViewGroup).removeView(container)
        videoContainer = null
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.requestedOrientation = orientation
        webView?.visibility = View.VISIBLE
        // Tells the page its video view is gone, after the view is removed. The callback is then
        // dropped so it is only called once.
        callback?.onCustomViewHidden()
        callback = null
    }
}
