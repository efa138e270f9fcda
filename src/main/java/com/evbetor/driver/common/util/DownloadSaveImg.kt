/*
 * Saves a remote image to the device gallery on a background thread, then reports success or
 * failure as a toast on the main thread.
 */
package com.evbetor.driver.common.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.evbetor.baselib.util.ToastUtil
import kotlin.concurrent.thread

object DownloadSaveImg {

    /**
     * Fetches the image at [url] off the main thread, adds it to the gallery and toasts the result.
     */
    fun donwloadImg(context: Context, url: String?) {
        // The application context, so the thread doesn't keep the caller alive.
        val appContext = context.applicationContext
        thread {
            val saved = try {
                // submit().get() blocks this worker thread until Glide finishes; a failed load
                // throws and counts as not saved.
                val bitmap = Glide.with(appContext).asBitmap().load(url).submit().get()
                MediaStore.Images.Media.insertImage(
                    appContext.contentResolver, bitmap, "IMG_${System.currentTimeMillis()}", null
                ) != null
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { ToastUtil.showShort(if (saved) "图片已保存到相册" else "图片保存失败") }
        }
    }
}
