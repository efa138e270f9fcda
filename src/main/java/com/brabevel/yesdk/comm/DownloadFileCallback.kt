/*
 * Drives an app package download. start stores the total size and its formatted text in shared
 * holders, and progress updates a notification at most about every 1.8 seconds. success or error
 * then removes that notification. When success gets a real file, a network download is reported
 * through UERepository and the file is opened with the system package installer. Because the Ref
 * holders come from the caller, lastTime and the size values carry across calls.
 */
package com.brabevel.yesdk.comm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.brabevel.yesdk.base.netwaork.UEFileCallback
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.comm.core.component.YYNotificationUtil
import com.brabevel.yesdk.utils.UELogger
import java.io.File
import kotlin.jvm.internal.Ref

internal class DownloadFileCallback(
    private val mTotalSize: Ref.IntRef,
    private val totalSizeFormat: Ref.ObjectRef<String>,
    private val context: Activity,
    private val builder: NotificationCompat.Builder?,
    private val lastTime: Ref.LongRef,
    private val notifyManager: YYNotificationUtil,
    private val fileName: String,
    private val appName: String,
    private val appId: String,
    private val adId: String,
    private val adType: String
) : UEFileCallback() {

    override fun start(totalSize: Int) {
        mTotalSize.element = totalSize
        totalSizeFormat.element = Formatter.formatFileSize(context.applicationContext, mTotalSize.element.toLong())
    }

    override fun progress(sum: Int) {
        val sumFormat = Formatter.formatFileSize(context.applicationContext, sum.toLong())
        if (builder != null) {
            // throttle notification updates
            if ((System.currentTimeMillis() - lastTime.element) > 1800) {
                notifyManager.notify(fileName, appName, mTotalSize.element, totalSizeFormat.element, sum, sumFormat)
                lastTime.element = System.currentTimeMillis()
            }
        } else {
            UELogger.d("builder is noll")
        }
    }

    override fun success(fromLocal: Boolean, file: File?) {
        // Cancelled before the file checks, so the notification goes away even when the file is
        // missing.
        notifyManager.cancel(fileName)
        if (file == null || !file.exists() || !file.isFile) {
            UELogger.e("Something happened, $file not exists")
            return
        }
        if (fromLocal) {
            UELogger.d("file exists, Prepare to install")
        } else {
            UELogger.i("file download success")
            // Only downloads fetched over the network are reported; a file reused from local
            // storage is not.
            UERepository.reportDownload(context, appId, adId, adType)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uri = FileProvider.getUriForFile(
                context,
                YYAppUtils.getPackageName(context) + ".yyFileprovider",
                file
            )
            intent.setDataAndType(
                uri,
                "application/vnd.android.package-archive"
            )
        } else {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    override fun error(errCode: Int, msg: String?) {
        UELogger.w("File download failed >> $errCode, $msg")
        notifyManager.cancel(fileName)
    }
}
