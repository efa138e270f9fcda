/*
 * Shows a full-screen splash ad and reports its lifecycle through the SplashResult callbacks.
 * Construction builds the view, hides the logo and skip text, prepares a countdown, and wires
 * click or shake handling from the placement. loadResource then fetches the creative, either as a
 * cached GIF file or as a bitmap; on success it sets isValid, reveals the overlay views, and
 * starts the countdown and reports a show if the view is visible. Clicks and shakes go through
 * jumpToBrowser, which opens the link by jumpType and reports the click, while detaching stops the
 * sensor and timer and frees the bitmap.
 */
package com.brabevel.yesdk.comm.core.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.brabevel.yesdk.R
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.utils.UEFileUtils
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.core.listener.YYCoreEvent
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.YYSensorManagerHelper

class YYSplashView(
    context: Activity,
    private val mPlacement: AdPlacement,
    private val mEvent: YYCoreEvent.SplashResult
) : FrameLayout(context) {
    private val mContext = context

    /**
     * Last raw screen coordinates of a down or up touch; -1 means no touch was recorded, so a
     * click from another source reports "-1.0,-1.0".
     */
    private var mRawX = -1f
    private var mRawY = -1f
    /**
     * Tell jumpToBrowser whether the trigger was a tap or a shake, which decides the click
     * position it reports.
     */
    private val CLICK = 1
    private val SHAKE = 2

    private val tvLogo: TextView
    private var limitView: View? = null
    private var sensor: YYSensorManagerHelper? = null

    private val ivSplash: YYGifView
    private var tvSkip: TextView

    /**
     * 卡片点击链接
     */
    private var link: String? = null
    /**
     * Readable from outside so a caller can cancel it, but only startTimer replaces it.
     */
    var timer: CountDownTimer? = null
        private set
    /**
     * Remaining countdown in milliseconds; onTick overwrites it, so a later startTimer resumes
     * from the time left instead of restarting at 5000.
     */
    private var timeProgress = 5000L
    /**
     * Set only when the creative loads; it gates clicks and bitmap recycling on detach.
     */
    private var isValid = false
    /**
     * Mirrors onVisibilityAggregated; it decides whether the timer starts and whether onShow is
     * reported.
     */
    private var isVisible = false

    /**
     * 跳转类型：
     * 1. 应用内部；
     * 2. 调起第三方应用；
     * 3. 不作跳转，只上报点击数据；
     */
    private var jumpType = -1

    init {
        // Inflating with this as the root attaches the layout directly to the FrameLayout.
        val view = View.inflate(mContext, R.layout.yy_splash, this)
        tvLogo = (view.findViewById(R.id.yy_logo) as TextView)
        ivSplash = (view.findViewById(R.id.yy_iv_splash) as YYGifView)
        tvSkip = (view.findViewById(R.id.yy_tv_skip) as TextView)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        initView()
        setClick()
    }

    private fun initView() {
        //标记logo
        tvLogo.visibility = View.GONE
        tvSkip.visibility = View.GONE

        //跳过文字
        startTimer()
        tvSkip.setOnClickListener {
            timer?.cancel()
            mEvent.onCancel()
        }
    }

    private fun setClick() {
        // Type 1 makes the whole view clickable, type 2 adds a separate shake or jump button, and
        // any other value leaves the ad without click handling.
        when (mPlacement.setSplashClickType) {
            1 -> {
                setOnClickListener { jumpToBrowser(CLICK) }

                // Records the touch position before the click listener fires, so onClick can
                // report where the user tapped.
                registerTouchListener(this)
            }

            2 -> inflateLimitView()
        }
        ivSplash.setRenderListener(object : YYGifView.RenderListener {
            override fun onRenderError(msg: String) {
                mEvent.onLoadError(YYError.SP_RENDER_FAILED.getErrorCode(), msg)
            }
        })
    }

    private fun inflateLimitView() {
        // openShake chooses a shake prompt or a tap button; either one is added to the view only
        // after the creative loads.
        limitView = if (mPlacement.openShake) {
            LayoutInflater.from(mContext).inflate(R.layout.yy_btn_splash_shake, null)
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.yy_btn_splash_jump, null)
        }
        if (limitView != null) {
            val shakeView = limitView!!.findViewById<View>(R.id.yy_splash_jump) as YYGifView?
            if (shakeView != null) {
                shakeView.setGifLoader()
                if (mPlacement.openShake) {
                    // The returned helper is kept so onDetachedFromWindow can stop the sensor.
                    sensor = shakeView.registerShakeSensor {
                        jumpToBrowser(SHAKE)
                    }
                } else {
                    registerTouchListener(shakeView)
                    shakeView.setOnClickListener { jumpToBrowser(CLICK) }
                }
                shakeView.setRenderListener(object : YYGifView.RenderListener {
                    override fun onRenderError(msg: String) {
                        UELogger.m("limit view, $msg")
                    }
                })
            }
        }
    }

    /**
     * SDK广告信息返回，后拉取广告相关信息
     */
    fun loadResource(filePath: String?, link: String?, jumpType: Int?) {
        if (filePath == null) {
            UELogger.e("filepath is null")
            return
        }
        this.link = link
        // A null jumpType becomes -1, which opens nothing and, being not 3, reports a click only
        // when a link exists.
        this.jumpType = jumpType ?: -1
        requestImg(filePath)
    }

    /**
     * 开始定时
     */
    fun startTimer() {
        // Ticks each second over the remaining time; for example, a tick with 4999 ms left shows 4
        // in the skip text.
        timer = object : CountDownTimer(timeProgress, 1000) {
            override fun onTick(l: Long) {
                tvSkip.text = String.format(
                    mContext.resources.getString(R.string.yy_str_skip),
                    l / 1000
                )
                timeProgress = l
            }

            // Running out has the same effect as pressing skip.
            override fun onFinish() {
                mEvent.onCancel()
            }
        }
        if (isVisible) {
            timer!!.start()
        }
    }

    /**
     * 加载广告素材图片资源
     * @param imgUrl 图片地址
     */
    private fun requestImg(imgUrl: String) {
        // The file extension in the URL, compared without case, picks the path: a name like
        // "ad.GIF" is cached to disk for YYGifView, anything else is loaded as a bitmap.
        if (UEFileUtils.getFileNameFormUrl(imgUrl).endsWith("gif", true)) {
            UERepository.cachingFile(
                mContext,
                imgUrl,
                mPlacement.adTimeOut
            ) { file, code, msg ->
                if (file == null) {
                    mEvent.onLoadError(code, msg)
                    return@cachingFile
                }
                UELogger.m("resource cached >> type gif ${file.name}")
                ivSplash.setGifLoader(file)
                ivSplash.scaleType = ImageView.ScaleType.CENTER_CROP
                isValid = true
                tvLogo.visibility = View.VISIBLE
                tvSkip.visibility = View.VISIBLE
                if (limitView != null) {
                    addView(limitView)
                }
                // If the view is hidden at this point, neither the timer nor onShow is triggered
                // here.
                if (isVisible) {
                    timer?.start()
                    mEvent.onShow(shownPos, size)
                }
            }
        } else {
            UERepository.getBitMap(
                imgUrl,
                mPlacement.adTimeOut,
                object : UEHttpCallback<Bitmap>() {
                    override fun success(result: Bitmap?) {
                        UELogger.m("resource cached >> type bitmap")
                        ivSplash.setImageBitmap(result)
                        isValid = true
                        tvLogo.visibility = View.VISIBLE
                        tvSkip.visibility = View.VISIBLE
                        if (limitView != null) {
                            addView(limitView)
                        }
                        if (isVisible) {
                            timer?.start()
                            mEvent.onShow(shownPos, size)
                        }
                    }

                    override fun error(errType: Int, errCode: Int, errMsg: String?) {
                        // Keeps clicks and recycling disabled for a failed load.
                        isValid = false
                        mEvent.onLoadError(errCode, errMsg)
                    }
                }
            )
        }
    }

    private val size: String
        get() = "${this.width}x${this.height}"
    private val shownPos: String
        get() {
            val rect = Rect()
            // The top-left corner of the visible area on screen, such as "0,0" for a view filling
            // the screen.
            getGlobalVisibleRect(rect)
            return "${rect.left},${rect.top}"
        }
    private val onTouchPosition: String
        get() = "${mRawX},${mRawY}"

    private fun registerTouchListener(view: View) {
        view.setOnTouchListener { v: View?, event: MotionEvent? ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                        mRawX = event.rawX
                        mRawY = event.rawY
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            false
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        this.isVisible = isVisible
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sensor?.stop()
        timer?.cancel()
        mEvent.detachedFromWindow()
        // Recycles only after a successful load, when the ImageView holds the ad creative.
        if (isValid) {
            recycleResource(ivSplash)
        }
    }

    private fun jumpToBrowser(type: Int) {
        // Type 1 opens the in-app web activity and type 2 hands the link to the system; any other
        // type opens nothing but still reports the click.
        if (isValid && link != null) {
            when (jumpType) {
                1 -> jumpInternalBrowse()
                2 -> jumpExternalBrowse()
            }
            // A shake has no touch point, so the fixed string "yy" is sent as its position.
            if (type == SHAKE) mEvent.onClick("yy", size) else mEvent.onClick(onTouchPosition, size)
        } else if (isValid && jumpType == 3) {
            if (type == SHAKE) mEvent.onClick("yy", size) else mEvent.onClick(onTouchPosition, size)
        } else {
            UELogger.w("No link received or Ad is not valid")
        }
    }

    private fun jumpInternalBrowse() {
        val intent = Intent(mContext, YYWebViewActivity::class.java)
        intent.putExtra("yy_url", link)
        mContext.startActivity(intent)
    }

    private fun jumpExternalBrowse() {
        val uri = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            mContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            UELogger.w("No activity found to handle the link")
        }
    }

    /**
     * 释放资源，避免out of memory错误
     * @param iv 对应图片资源的ImageView
     */
    private fun recycleResource(iv: ImageView?) {
        if (iv == null) return
        val drawable = iv.drawable ?: return
        // Only bitmap-backed drawables are recycled; the isRecycled check stops a second recycle
        // call on the same bitmap.
        if (drawable is BitmapDrawable) {
            //bitmap不为空并且没有被回收的时候回收图片
            val bitmap = drawable.bitmap
            if (null != bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    fun getView(): YYSplashView = this
}
