/*
 * Shows a non-cancelable dialog that offers an app update, downloads the APK on request and hands
 * it to the system package installer. show() fills the views from the VersionInfo and wires up the
 * buttons. The update button either starts upLoad() or, once a download has succeeded, reinstalls
 * the stored file. Download callbacks run their UI work on the activity's UI thread. They record
 * the result in file and isSuccess, then restore the button area through downloadAgain() with an
 * install label or a retry label. filePath is set in onCreate, before any download can start.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.evbetor.baselib.download.DownloadCallBack
import com.evbetor.baselib.download.FileDownloader
import com.evbetor.baselib.util.FileUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.VersionInfo

import java.io.File

import kotlin.random.Random

class VersionUpdateDialog(
    private val activity: AppCompatActivity, private val versionInfo: VersionInfo
) : Dialog(activity, R.style.custom_dialog) {

    /**
     * Downloaded APK, set only by the success callback; startActivity() reads it and requires it
     * to be non-null.
     */
    private var file: File? = null

    private var filePath: String? = null
    /**
     * True only after a download has finished; together with file it switches the update button
     * from downloading to installing.
     */
    private var isSuccess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_info)
        filePath = FileUtil.getExternalFilesDir() + "/download"
    }

    override fun show() {
        // super.show() runs onCreate the first time, so the content view exists before the
        // findViewById calls below.
        super.show()
        val window = this.window
        val llRoot = findViewById<QMUILinearLayout>(R.id.ll_root)
        llRoot.radius = context.resources.getDimensionPixelSize(R.dimen.dp_10)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The back key and outside taps cannot close the dialog; only the not button, when
        // visible, calls dismiss().
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).movementMethod =
            ScrollingMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_version_num).text = "V" + versionInfo.versionCode
        findViewById<TextView>(R.id.tv_content).text = versionInfo.updateContent

        // Only updateType 1 reveals the not button here; for other values it keeps the layout's
        // own visibility.
        if (versionInfo.updateType == 1) {
            findViewById<Button>(R.id.btn_not).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_update).setOnClickListener {
            if (isSuccess && file != null) {
                //安装应用
                startActivity()
            } else {
                // Hides the buttons and shows the progress area while the download runs.
                isSuccess = false
                findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
                //开始下载
                upLoad()
            }
        }
        findViewById<Button>(R.id.btn_not).setOnClickListener { dismiss() }
    }

    private fun upLoad() {
        // appUrl and versionCode must be non-null; !! throws a NullPointerException otherwise.
        val url = versionInfo.appUrl!!
        // The name is a fixed prefix, the version without dots and a random suffix from 0 to 99.
        // For example, versionCode "2.1.0" with a draw of 7 gives the prefix + "2107.apk", so
        // repeated attempts usually write new files.
        val saveName =
            "示例司机端" + versionInfo.versionCode!!.replace(".", "") + Random.nextInt(100) + ".apk"
        FileDownloader.downloadFile(
            url,
            filePath,
            saveName,
            versionInfo.appSize * 1000.toLong(),
            object : DownloadCallBack {
                override fun onProgress(progress: Int, total: Long) {
                    // Views may only be touched on the UI thread, so each callback posts its work
                    // through the activity.
                    activity.runOnUiThread {
                        findViewById<ProgressBar>(R.id.progressbar).progress = progress
                        findViewById<TextView>(R.id.tv_progress_num).text = "下载中  ($progress%)  ..."
                    }
                }

                override fun onSuccess(file: File) {
                    activity.runOnUiThread {
                        //安装应用
                        this@VersionUpdateDialog.file = file
                        // The installer opens right away; isSuccess and the new button label then
                        // let a later tap reopen it without downloading again.
                        startActivity()
                        isSuccess = true
                        downloadAgain("立即安装")
                    }
                }

                override fun onError(exception: Exception?) {
                    activity.runOnUiThread {
                        // Failure leaves file as it was but clears isSuccess, so the next tap
                        // downloads again.
                        isSuccess = false
                        downloadAgain("重新下载")
                    }
                }
            })
    }

    // 根据文件请求结果，做出不同ui处理
    fun downloadAgain(text: String) {
        // Shared ending for success and failure: it resets the progress, brings back the buttons
        // with the given label and reapplies the updateType rule for the not button.
        findViewById<ProgressBar>(R.id.progressbar).progress = 0
        findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_not).visibility =
            if (versionInfo.updateType == 1) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_update).text = text
    }

    // 安装应用apk;
    private fun startActivity() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        val type = "application/vnd.android.package-archive"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uriForFile: Uri = FileProvider.getUriForFile(
                context,
                "com.evbetor.driver.fileProvider",
                file!!
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            //授权读取操作
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uriForFile, type)
        } else {
            intent.setDataAndType(Uri.fromFile(file), type)
        }
        context.startActivity(intent)
    }
}
