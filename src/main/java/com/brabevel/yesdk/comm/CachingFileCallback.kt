/*
 * Times a resource caching download and logs its size, then hands the outcome to result: the file
 * with null error fields on success, or a null file with the code and message on failure. The
 * startNs and mTotalSize holders are shared with the caller, and start must run before success for
 * the elapsed time to be logged.
 */
package com.brabevel.yesdk.comm

import android.content.Context
import android.text.format.Formatter
import com.brabevel.yesdk.base.netwaork.UEFileCallback
import com.brabevel.yesdk.utils.UELogger
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class CachingFileCallback(
    private val startNs: Ref.LongRef,
    private val mTotalSize: Ref.IntRef,
    private val context: Context,
    private val result: (file: File?, errCode: Int?, errMsg: String?) -> Unit
) : UEFileCallback() {

    override fun start(totalSize: Int) {
        // Records the start in nanoseconds; success subtracts this from a later nanoTime reading,
        // so 2,500,000,000 ns elapsed logs as 2500 ms.
        startNs.element = System.nanoTime()
        UELogger.m("start caching, current time: ${TimeUnit.NANOSECONDS.toSeconds(startNs.element)} s")
        mTotalSize.element = totalSize
        UELogger.m("resource files size >> byte: $totalSize format: ${Formatter.formatFileSize(context, totalSize.toLong())}")
    }

    override fun progress(sum: Int) {

    }

    override fun success(fromLocal: Boolean, file: File?) {
        if (fromLocal) {
            UELogger.d("file exists, Prepare to load")
        } else {
            UELogger.i("file caching success")
        }

        // Skips the duration log while startNs still holds 0, as it would if start had not run.
        if (startNs.element != 0L) {
            UELogger.m("resource files cached >> time: ${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs.element)} ms")
        }

        result.invoke(file, null, null)
    }

    override fun error(errCode: Int, msg: String?) {
        UELogger.w("resource file caching failed：$errCode $msg")
        result.invoke(null, errCode, msg)
    }
}
