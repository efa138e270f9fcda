/*
 * An interstitial ad view sized to the given width and height. setResource stores the click link
 * and loads the image. A URL whose file name ends in "gif" is cached to a file and played through
 * YYGifView, and any other URL is fetched as a bitmap. A successful load sets isValid and calls
 * onAdCached, and a failed load calls onLoadError. The first layout that finds the view visible
 * with a drawable sends onAdShow once. Clicks on a valid ad send onAdClicked with the last
 * touch-down position and the view size.
 */
package com.brabevel.yesdk.comm.core.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.utils.UEFileUtils
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.utils.UELogger

/**
 * 应用商店插屏
 * */
class YYInterstitialStoreImg(
    private val mContext: Activity,
    private val mWidth: Int,
    private val mHeight: Int,
    private val mEventResult: YYCoreEvent.InterstitialResult
    ) : YYGifView(mContext) {

    /**
     * These stay -1 until the first touch-down, so a click with no recorded touch reports
     * "-1.0,-1.0".
     */
    private var mRawX: Float = -1f
    private var mRawY: Float = -1f
    private var mLink: String? = null

    /**
     * Makes sure onAdShow is sent at most once for each instance.
     */
    private var isShowed: Boolean = false
    /**
     * Readable from outside but set only by the load callbacks. It becomes true once content has
     * loaded.
     */
    var isValid: Boolean = false
        private set

    init {
        initView()
    }

    private fun initView() {
        this.scaleType = ScaleType.CENTER_CROP
        this.layoutParams = ViewGroup.LayoutParams(mWidth, mHeight)

        // The touch listener returns false, so the click listener still fires after it. The
        // touch-down coordinates are therefore recorded before the click reads them.
        registerOnTouchEvent(this)

        this.setOnClickListener {
            if (this.isValid && null != this.mLink) {
                // A link of exactly "download" only reports the click. Any other link opens
                // YYWebViewActivity first and then reports the click.
                if (mLink == "download") {
                    this.mEventResult.onAdClicked(getGetTouchPos(), getGetSize())
                } else {
                    jumpInternalBrowse(mLink!!)
                    this.mEventResult.onAdClicked(getGetTouchPos(), getGetSize())
                }
            } else {
                UELogger.w("No link received or Ad is not valid")
            }
        }
    }

    /**
     * A null link leaves every click only logging a warning.
     */
    fun setResource(imgUrl: String, link: String?) {
        this.mLink = link
        requestContent(imgUrl)
    }

    private fun requestContent(imgUrl: String) {
        // The suffix test ignores case, so a file name such as "ad.GIF" takes the GIF path.
        val isGif = UEFileUtils.getFileNameFormUrl(imgUrl)
        if (isGif.endsWith("gif", true)) {
            UERepository.cachingFile(this.mContext, imgUrl, 3500) { file, i, s ->
                if (null == file) {
                    // The callback passes the file, an error code and a message. When no file
                    // arrives, the error is reported and isValid keeps its previous value.
                    this.mEventResult.onLoadError(i, s)
                } else {
                    UELogger.m("resource cached >> type gif ${file.name}")
                    // isValid is set and onAdCached fires before the GIF is decoded and shown.
                    this.isValid = true
                    this.mEventResult.onAdCached()
                    this.setGifLoader(file)
                    // scaleType is set again after setGifLoader has replaced the drawable.
                    this.scaleType = ScaleType.CENTER_CROP
                }
            }
        } else {
            UERepository.getBitMap(imgUrl, 3500, object : UEHttpCallback<Bitmap>() {
                override fun success(result: Bitmap?) {
                    isValid = true
                    mEventResult.onAdCached()
                    (this@YYInterstitialStoreImg as ImageView).setImageBitmap(result)
                }

                override fun error(errType: Int, errCode: Int, errMsg: String?) {
                    mEventResult.onLoadError(errCode, errMsg)
                    // A failed bitmap load clears isValid, so later clicks only log a warning.
                    isValid = false
                }
            })
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Until onAdShow has been sent, every layout checks again for visibility and a drawable,
        // because the image may arrive after the first layout.
        if (!this.isShowed) {
            if (this.visibility == VISIBLE && null != this.drawable) {
                this.mEventResult.onAdShow(getGetShownPos(), getGetSize())
                isShowed = true
            }
        }
    }

    private fun getGetSize(): String {
        // Formats the view size as width x height, for example "720x1280".
        return "${this.width}x${this.height}"
    }

    private fun getGetShownPos(): String {
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        // Gives the view's top-left corner in screen coordinates as "x,y".
        return "${location[0]},${location[1]}"
    }

    private fun getGetTouchPos(): String {
        return "${this.mRawX},${this.mRawY}"
    }

    private fun registerOnTouchEvent(view: View) {
        view.setOnTouchListener { _, event ->
            if (null != event && event.action == MotionEvent.ACTION_DOWN) {
                mRawX = event.rawX
                mRawY = event.rawY
            }
            false
        }
    }

    private fun jumpInternalBrowse(link: String) {
        val intent = Intent(this.mContext, YYWebViewActivity::class.java)
        intent.putExtra("yy_url", link)
        this.mContext.startActivity(intent)
    }

    /**
     * 回收视图的Bitmap
     * */
    private fun recycleResource(iv: ImageView?) {
        // Only a bitmap held by a BitmapDrawable is recycled, and only if it has not been recycled
        // already. Any other drawable, such as an animated GIF, is left as it is.
        if (null == iv) return
        val ivBack = iv.drawable ?: return
        if (ivBack is BitmapDrawable) {
            val b = ivBack.bitmap
            if (b != null && !b.isRecycled) {
                b.recycle()
            }
        }
    }

    /**
     * Call this only once the view is no longer drawn, because Android throws when it draws a
     * recycled bitmap.
     */
    fun destroy() {
        this.recycleResource(this)
    }
}
