/*
 * Previews one local image, compresses it with Luban, and returns the result to the calling
 * screen. While the page is open, a background thread rewrites the timestamp label every second
 * with the current time followed by type, until onDestroy sets stopThread. A successful
 * compression shows the compressed file and sets picName, picPath and date. The upload button then
 * renders the ll_img view into a JPEG and returns all four values as result extras.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_upload_img.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UploadImgActivity : BaseActivity<IView, IPresenter<IView>>() {

    private var type: String? = null
    /**
     * Volatile so the loop thread sees the write made in onDestroy on the main thread.
     */
    @Volatile
    private var stopThread: Boolean = false
    private var imgPath: String? = null
    private var picName: String? = null
    private var picPath: String? = null
    private var date: String? = null
    private var picImgPath: String? = null

    override fun getLayoutId(): Int = R.layout.activity_upload_img

    override fun getBundleExtras(extras: Bundle?) {
        // Yields an empty string when the key is absent, so the label then shows only the time.
        type = extras?.getString("type","")
        imgPath = extras?.getString("imgPath")
    }

    override fun initViewAndData() {
        top_bar.setTitle("照片预览")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }

        // Refresh the timestamp overlay every second until the page is destroyed
        thread {
            while (!stopThread) {
                runOnUiThread {
                    tv_current_time.text = TimeUtils.date2String(Date()) + type
                }

                Thread.sleep(1000)
            }
        }
        compressPicture()
    }

    override fun initClick() {
        btn_upload.setOnClickListener {
            // picName is set only in onSuccess, so the button does nothing until compression has
            // succeeded.
            if (picName.isNullOrEmpty())
                return@setOnClickListener

            // Save a snapshot of the preview together with its timestamp overlay
            val filePath = FileUtil.getExternalFilesDir()+"/image/"+System.currentTimeMillis()+".jpg"
            // The snapshot captures the view as currently drawn, including the label's latest
            // timestamp.
            FileUtil.saveBitmap(createBitmap(ll_img), filePath)

            picImgPath = filePath
            val intent = Intent().apply {
                putExtra("picName", picName)
                putExtra("picPath", picPath)
                putExtra("date", date)
                putExtra("picImgPath", picImgPath)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun createPresenter(): IPresenter<IView>? = null

    private fun compressPicture() {
        Luban.with(mActivity)
            .load(imgPath)
            .filter { path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    // Skips the update if the activity finished or was destroyed before the
                    // callback arrived.
                    if (isFinishing || isDestroyed) return
                    Glide.with(mActivity).load(file.path).into(iv_img)
                    picName = OssImageHelper.getImageName()
                    picPath = file.path
                    // Records when compression finished, which is separate from the time shown on
                    // the overlay.
                    date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
                }

                override fun onError(e: Throwable?) {
                    // After an error picName stays null, so the upload button keeps doing nothing.
                    ToastUtil.showShort(e?.message)
                }
            }).launch()
    }

    private fun createBitmap(v: View): Bitmap {
        // The bitmap matches the view's size, and the white fill makes transparent areas come out
        // white in the saved JPEG.
        val returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return returnedBitmap
    }

    override fun onDestroy() {
        // Setting the flag ends the loop after its current sleep of up to one second.
        stopThread = true
        super.onDestroy()
    }
}
