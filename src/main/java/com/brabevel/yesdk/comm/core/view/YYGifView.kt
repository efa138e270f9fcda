/*
 * An ImageView that shows a GIF, either from a given file or from the android:src resource read
 * when the view is built from XML. On API 28 and above it decodes the GIF with ImageDecoder and
 * starts the drawable if it is animated. Older versions decode one still bitmap with
 * BitmapFactory. Decode failures are reported to the optional RenderListener, so that listener
 * must be set before setGifLoader to receive them. A throttled shake hook runs a caller's block.
 */
package com.brabevel.yesdk.comm.core.view

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.ImageView
import com.brabevel.yesdk.utils.YYSensorManagerHelper
import java.io.File
import java.io.IOException

open class YYGifView : ImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The resource id stays 0 when there are no XML attributes (the one-argument constructor)
        // or when android:src is absent.
        this.imgResource = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
            "src", 0) ?: 0
    }

    private var imgResource : Int = 0
    /**
     * Holds the uptime of the last accepted shake. It is a field of the view, so every
     * ShakeSensorListener registered on this view shares one throttle.
     */
    private var last_time: Long = 0
    /**
     * The minimum gap, in milliseconds, between two accepted shakes.
     */
    private val INTERVAL_TIME = 300

    private var renderListener : RenderListener? = null

    /**
     * 加载GIF文件
     * @file :为空时，使用默认资源文件
     * */
    @JvmOverloads
    fun setGifLoader(file: File? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = if (file == null)
                ImageDecoder.createSource(resources, imgResource) else ImageDecoder.createSource(file)
            val drawable = try {
                ImageDecoder.decodeDrawable(source)
            } catch (e: IOException) {
                // Only an IOException is caught here. The method returns before setImageDrawable,
                // so the view keeps its previous image.
                renderListener?.onRenderError("render failed, decode exception")
                return
            }
            this.setImageDrawable(drawable)
            if (drawable is AnimatedImageDrawable) {
                drawable.start()
            } else {
                // A decoded image that is not animated stays displayed, but it is still reported
                // as an error.
                renderListener?.onRenderError("render failed, drawable exception")
            }
        } else {
            // Before API 28 the result is a static bitmap with no animation.
            val bitmap = if (file == null) BitmapFactory.decodeResource(resources, imgResource) else
                BitmapFactory.decodeFile(file.absolutePath)
            if (null != bitmap) {
                this.setImageBitmap(bitmap)
            } else {
                renderListener?.onRenderError("render failed, bitmap exception")
            }
        }
    }

    fun setRenderListener(listener: RenderListener) {
        this.renderListener = listener
    }

    interface RenderListener {
        fun onRenderError(msg: String)
    }

    /**
     * Each call builds a new helper and listener, and returns the helper to the caller.
     */
    fun registerShakeSensor(block : () -> Unit): YYSensorManagerHelper{
        val sensorHelper = YYSensorManagerHelper(this.context)
        sensorHelper.setOnShakeListener(ShakeSensorListener(block, sensorHelper))
        return sensorHelper
    }

    private inner class ShakeSensorListener(val block : () -> Unit, private val helper: YYSensorManagerHelper) : YYSensorManagerHelper.OnShakeListener {
        override fun onShake() {
            val currentTime = SystemClock.uptimeMillis()

            // With accepted shakes at 1000 ms and 1200 ms, 200 < 300, so the second shake is
            // dropped. A shake at 1350 ms passes, because the gap is 350. Dropped shakes do not
            // move last_time.
            if (currentTime - last_time < INTERVAL_TIME) {
                return
            }

            last_time = currentTime

            // The context is cast to Activity, and the block runs only while that activity is not
            // finishing.
            if (null != context && !(context as Activity).isFinishing) {
                block()
            }
        }
    }
}
