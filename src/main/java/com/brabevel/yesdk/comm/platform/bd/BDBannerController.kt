/*
 * Wraps a Baidu banner AdView: startLoad builds the view, adds a hidden cancel button and hands
 * the view to mAdListener right away. Baidu callbacks then go to mAdListener, and load failures go
 * to mEvent. The button appears only once the ad shows, and tapping it reports a close and empties
 * the AdView.
 */
package com.brabevel.yesdk.comm.platform.bd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.baidu.mobads.sdk.api.AdSize
import com.baidu.mobads.sdk.api.AdView
import com.baidu.mobads.sdk.api.AdViewListener
import com.brabevel.yesdk.R
import com.brabevel.yesdk.base.utils.DensityUtil
import com.brabevel.yesdk.comm.event.YYBannerProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.utils.UELogger
import org.json.JSONObject

class BDBannerController : YYBannerProxy() {

    private var adView: AdView? = null
    private var btnCancel : View? = null

    override fun startLoad(id: String?) {
        btnCancel = LayoutInflater.from(context).inflate(R.layout.yy_btn_cancel,null)

        adView = AdView(context,null,mPlacement.isCarousel , AdSize.Banner, id)
        btnCancel?.findViewById<ImageView>(R.id.yy_iv_cancel)?.run {
            setOnClickListener {
                // Calls a new listener's onAdClose, which only calls mAdListener.onClosed. The
                // next line then removes every child, including the ad content and this button,
                // but does not destroy the AdView.
                this@BDBannerController.adViewListener().onAdClose(null)
                adView?.removeAllViews()
            }
        }
        adView?.setListener(adViewListener())
        // Width is mPlacement.width converted from dp to pixels; height follows the content.
        adView?.layoutParams = ViewGroup.LayoutParams(DensityUtil.dip2px(context,mPlacement.width),ViewGroup.LayoutParams.WRAP_CONTENT)
        btnCancel?.let { adView?.addView(it) }
        btnCancel?.visibility = View.GONE
        // Reported as loaded at once, before Baidu shows or rejects the ad; a later failure
        // arrives only through onAdFailed.
        mAdListener.onLoaded(adView)
    }

    override fun destroy() {
        adView?.destroy()
    }

    private fun adViewListener(): AdViewListener{
        return object : AdViewListener{

            override fun onAdReady(p0: AdView?) {}
            override fun onAdShow(p0: JSONObject?) {
                btnCancel?.visibility = View.VISIBLE
                UELogger.shownPlatform(tag,4)
                mAdListener.onShow()
            }
            override fun onAdClick(p0: JSONObject?) {
                mAdListener.onClicked()
            }
            override fun onAdFailed(p0: String?) {
                // Passes the number 4, the same one given to shownPlatform, with code 4301 and
                // Baidu's message.
                mEvent?.onError(4,getErrorCode(YYError.BAN_BD_AD_FAILED),p0)
            }
            override fun onAdSwitch() {}
            override fun onAdClose(p0: JSONObject?) {
                mAdListener.onClosed()
            }

        }
    }
}
