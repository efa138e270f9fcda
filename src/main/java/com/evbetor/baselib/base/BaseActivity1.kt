/*
 * Same creation order and teardown as the presenter-based activity, without a presenter or Rx
 * lifecycle. After registering with AppManager, the subclass hooks run as getBundleExtras, then
 * initViewAndData, then initClick. onDestroy dismisses the loading dialog and unregisters. The
 * dialog and AutoSize handling match the presenter-based base, but here they are plain members,
 * not IView overrides.
 */
package com.evbetor.baselib.base

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.evbetor.driver.common.manager.AppManager

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseActivity1 : AppCompatActivity() {
    lateinit var TAG: String
    private var qmuiTipDialog: QMUITipDialog? = null
    @get:JvmName("mActivity")
    lateinit var mActivity: AppCompatActivity

    /** Callers read the screen in both forms: `mActivity` and `getMActivity()`. */
    fun getMActivity(): AppCompatActivity = mActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TAG = this.javaClass.simpleName;
        // Relaunched from the launcher while a task already exists: drop this duplicate entry
        if (!this.isTaskRoot) {
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action !=null  && action == Intent.ACTION_MAIN) {
                    finish()
                    // Returning early skips AppManager.addActivity, yet onDestroy still calls
                    // removeActivity for this instance.
                    return
                }
            }
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        getBundleExtras(intent.extras)
        // Set before initViewAndData so showLoadingDialog can build its dialog from there; calling
        // it earlier, for example in getBundleExtras, throws because mActivity is still unset.
        mActivity = this
        AppManager.addActivity(this)
        initViewAndData()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        initClick()
    }

    fun setFullScreen() {
        // Unlike the other base, this first lays content out behind the status bar through system
        // UI flags, then makes the bar translucent.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        QMUIStatusBarHelper.translucent(this, 0)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    abstract fun getBundleExtras(extras: Bundle?)
    abstract fun getLayoutId(): Int
    abstract fun initViewAndData()
    abstract fun initClick()

    fun getStringXml(id: Int): String {
        return getString(id)
    }

    fun showLoadingDialog(content: String, isCancel: Boolean) {
        // A second request while a dialog is showing is ignored, so its text never appears.
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing==true)return
        qmuiTipDialog = QMUITipDialog.Builder(mActivity)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(content)
            .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }

    fun hideLoadingDialog() {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing == true) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }
    }

    override fun getResources(): Resources {
        // CancelAdapt screens keep the unscaled resources; all others get AutoSize's density
        // applied on each call.
        if (this is CancelAdapt)
            return super.getResources()
        else {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    override fun onDestroy() {
        hideLoadingDialog()
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
