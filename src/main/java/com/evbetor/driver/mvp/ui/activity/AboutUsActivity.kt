/*
 * Shows the installed version, opens the agreement and privacy pages in WebTitleActivity, and
 * checks for updates on demand. The update check posts the installed version to the latest-version
 * endpoint in a coroutine tied to the activity's lifecycle. It compares the returned versionCode
 * with the installed one, then shows either an update dialog or a toast.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.VersionInfo
import com.evbetor.driver.mvp.ui.dialog.VersionUpdateDialog
import kotlinx.android.synthetic.main.activity_about_us.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class AboutUsActivity : BaseActivity1() {


    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_about_us


    override fun initViewAndData() {
        setFullScreen()
        top_bar.setTitle("关于我们")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        tv_current_version.text = "当前版本：V${QMUIPackageHelper.getAppVersion(mActivity)}"
    }

    override fun initClick() {
        rl_user_agreement.setOnClickListener {
            // WebTitleActivity reads the page from the "title" and "url" extras, and both rows use
            // those same keys.
            val intent = Intent(mActivity, WebTitleActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "http://dl.driver-app.example/d/app-user-agreement.html")
            startActivity(intent)
        }
        rl_privacy_policy.setOnClickListener {
            val intent = Intent(mActivity, WebTitleActivity::class.java)
            intent.putExtra("title", "隐私权政策")
            intent.putExtra("url", "http://dl.driver-app.example/d/app-privac-policy.html")
            startActivity(intent)
        }

        rl_update.setOnClickListener {
            // block, onError, onStart, onFinally
            rxLifeScope.launch({
                // The request has assembly turned off, sends an "env" header and the type value 1,
                // and is decoded by BaseResponseParser into a VersionInfo.
                val info = RxBaseHttp.postJson("/app/v2/version/getLatestVersion")
                    .setAssemblyEnabled(false)
                    .addHeader("env", "pro")
                    .add("versionCode", QMUIPackageHelper.getAppVersion(mActivity))
                    .add("type", 1)
                    .toParser<VersionInfo>(object : BaseResponseParser<VersionInfo>() {})
                    .await()
                // Any difference counts as an update, not only a newer version. For example,
                // installed "1.2.0" and returned "1.1.9" still open the dialog, while equal
                // strings show the up-to-date toast.
                if (!TextUtils.equals(info.versionCode,QMUIPackageHelper.getAppVersion(mActivity)))
                    VersionUpdateDialog(mActivity, info).show()
                else
                    ToastUtil.showShort("当前已是最新版本")
            }, {
                // A failed request or a failed parse shows the message from getMsgDesc in place of
                // the dialog.
                ToastUtil.showShort(it.getMsgDesc())
            }, {
                showLoadingDialog("检查中", false)
            }, {
                // This runs after both success and failure, so the dialog shown on start is always
                // dismissed.
                hideLoadingDialog()
            })
        }
    }
}
