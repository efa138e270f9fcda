/*
 * A fixed-size banner ad view loads an image or GIF from a URL, reports load, show, click and
 * close events to a BannerResult, and opens the ad link when tapped. loadResource stores the link
 * and jump type, then starts the download. File names ending in gif are cached to a file for
 * YYGifView, and other URLs load as a Bitmap. A successful load marks the view valid and reveals
 * the close button and logo. onLayout reports the first show once a drawable exists, and the touch
 * listener records press coordinates that click reports include.
 */
package com.brabevel.yesdk.comm.core.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brabevel.yesdk.R
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.utils.DensityUtil
import com.brabevel.yesdk.base.utils.UEFileUtils
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.utils.UELogger

/**
 * width and height are in dp; they are converted for the layout params and reported unchanged in
 * the size string.
 */
class YYBannerView(context: Context,
                   private val width: Float,
                   private val height: Float,
                   private val mEventResult: YYCoreEvent.BannerResult) : FrameLayout(context) {

    private val mContext = context
    /**
     * Screen coordinates of the last ACTION_DOWN on the banner; both stay -1 until the first
     * touch.
     */
    private var mRawX = -1f
    private var mRawY = -1f
    private var link: String? = null
    /**
     * 1 opens the link in YYWebViewActivity, 2 hands it to an external app, and 3 reports a click
     * without navigating.
     */
    private var jumpType = -1
    private val ivBanner: YYGifView
    private val yyContainer: RelativeLayout
    private val yyCancel: ImageView
    private val yyLogo: TextView

    /**
     * Keeps onAdShow to one call per displayed image; the close button resets it.
     */
    private var isShowed = false

    /**
     * Set only by a successful load; taps before that are logged and ignored.
     */
    private var isValid = false

    init {
        val view = View.inflate(context, R.layout.yy_banner, this)
        ivBanner = view.findViewById(R.id.yy_iv_banner)
        yyContainer = view.findViewById(R.id.yy_banner_container)
        yyCancel = view.findViewById(R.id.yy_iv_cancel)
        yyLogo = view.findViewById(R.id.yy_logo)
        initView()
    }

    private fun initView() {
        yyCancel.visibility = GONE
        yyLogo.visibility = GONE
        val dip2px = DensityUtil.dip2px(mContext, width)
        val dip2px1 = DensityUtil.dip2px(mContext, height)
        layoutParams = LayoutParams(dip2px, dip2px1)
        // The touch listener returns false, so the click listener still gets the tap and can read
        // the recorded position.
        registerOnTouchEvent(ivBanner)
        yyCancel.setOnClickListener {
            // Closing removes every child view, clears the banner image and resets isShowed, so
            // no later layout pass reports a show until a new image is set.
            removeAllViews()
            ivBanner.setImageDrawable(null)
            isShowed = false
            mEventResult.onAdClosed()
        }
        ivBanner.setOnClickListener {
            // With a link present, any jumpType reports a click, and only 1 and 2 navigate;
            // without a link, only jumpType 3 reports one.
            if (isValid && link != null) {

                when (jumpType) {
                    1 -> {
                        jumpInternalBrowse()
                    }
                    2 -> {
                        jumpExternalBrowse()
                    }
                }
                mEventResult.onAdClick(getGetOnTouchPosition(), getGetSize())

            } else if (isValid && jumpType == 3) {
                mEventResult.onAdClick(getGetOnTouchPosition(), getGetSize())
            } else {
                UELogger.w("No link received or Ad is not valid")
            }
        }
    }

    fun loadResource(imgUrl: String, link: String?, jumpType: Int?) {
        this.link = link
        // A null jumpType becomes -1, so a tap with a link only reports a click.
        this.jumpType = jumpType ?: -1
        requestImg(imgUrl)
    }

    private fun requestImg(imgUrl: String) {
        // Chooses the loader by the file name's extension, ignoring case, so "banner.GIF" takes
        // the GIF path.
        if (UEFileUtils.getFileNameFormUrl(imgUrl).endsWith("gif", true)) {
            UERepository.cachingFile(mContext, imgUrl, 3500) { file, errCode, errMsg ->
                if (file == null) {
                    // A failed load leaves isValid false and the close button and logo hidden.
                    mEventResult.onLoadError(errCode, errMsg)
                } else {
                    UELogger.m("resource cached >> type gif " + file.name)
                    ivBanner.setGifLoader(file)
                    ivBanner.scaleType = ImageView.ScaleType.CENTER_CROP
                    isValid = true
                    yyCancel.visibility = VISIBLE
                    yyLogo.visibility = VISIBLE
                    mEventResult.onAdLoad(this)
                }


            }
        } else {
            UERepository.getBitMap(imgUrl, 3500, object : UEHttpCallback<Bitmap>() {
                override fun success(result: Bitmap?) {
                    isValid = true
                    ivBanner.setImageBitmap(result)
                    yyCancel.visibility = VISIBLE
                    yyLogo.visibility = VISIBLE
                    mEventResult.onAdLoad(this@YYBannerView)
                }

                override fun error(errType: Int, errCode: Int, errMsg: String?) {
                    mEventResult.onLoadError(errCode, errMsg)
                }

            })
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The first layout before the image arrives is skipped; a later pass after the image is
        // set reports the show.
        if (!isShowed && visibility == View.VISIBLE && ivBanner.drawable != null) {
            mEventResult.onAdShow(getGetShownPos(), getGetSize())
            isShowed = true
        }
    }

    private fun getGetSize(): String {
        // Float formatting gives, e.g., 320f by 50f as "320.0x50.0".
        return "${width}x${height}"
    }

    private fun getGetShownPos(): String {
        val rect = Rect()
        getGlobalVisibleRect(rect)
        // Left and top of the visible part in window coordinates, as "x,y".
        return "${rect.left},${rect.top}"
    }

    private fun getGetOnTouchPosition(): String {
        // Gives "-1.0,-1.0" when no touch has been recorded.
        return "$mRawX,$mRawY"
    }

    private fun registerOnTouchEvent(view: View) {
        view.setOnTouchListener { _, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mRawX = event.rawX
                        mRawY = event.rawY
                    }
                }
            }
            false
        }
    }


    private fun jumpInternalBrowse() {
        val intent = Intent(mContext, YYWebViewActivity::class.java)
        intent.putExtra("yy_url", link)
        mContext.startActivity(intent)
        // Only the internal browser path reports an overlay.
        mEventResult.onShowAdOverLay()
    }

    private fun jumpExternalBrowse() {
        // Reached only from the click branch that has already checked link for null.
        val uri = Uri.parse(link!!)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            mContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            UELogger.w("No activity found to handle the link")
        }
    }

    private fun recycleResource(iv: ImageView?) {
        iv ?: return

        val drawable = iv.drawable ?: return
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // Skips bitmaps that are already recycled, so destroy can run more than once.
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Recycles the banner's bitmap only when the drawable is a BitmapDrawable; nothing else is
     * released.
     */
    fun destroy() {
        recycleResource(ivBanner)
    }
}
