/*
 * Base screen for model-view-presenter activities. onCreate runs a fixed sequence: it reads the
 * extras, registers with AppManager, builds and attaches the presenter, runs initViewAndData, sets
 * a light status bar, then wires clicks. onDestroy detaches the presenter, hides the dialog and
 * unregisters. The class also answers IView calls: string lookup, a single loading dialog, and Rx
 * streams that end at DESTROY.
 */
package com.evbetor.baselib.base

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.evbetor.driver.common.manager.AppManager
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseActivity<V : IView?, P : IPresenter<V>?> :
    RxAppCompatActivity(), IView {
    /**
     * Set to the runtime subclass's simple name in onCreate; reading it before then throws,
     * because it is lateinit.
     */
    lateinit var TAG: String
    @get:JvmName("mPresenter")
    var mPresenter: P? = null
    private var qmuiTipDialog: QMUITipDialog? = null
    @get:JvmName("mActivity")
    lateinit var mActivity: AppCompatActivity

    /** Callers read the screen and its presenter in both forms: `mActivity` and `getMActivity()`. */
    fun getMActivity(): AppCompatActivity = mActivity

    fun getMPresenter(): P? = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TAG = this.javaClass.simpleName;
        // Relaunched from the launcher while a task already exists: drop this duplicate entry
        if (!this.isTaskRoot) {
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action !=null  && action == Intent.ACTION_MAIN) {
                    // Returning here skips every hook below, but onDestroy still runs later,
                    // finding mPresenter null and no dialog.
                    finish()
                    return
                }
            }
        }
        // A layout id of 0 skips setContentView; getLayoutId is called twice, so it must return
        // the same value both times.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        getBundleExtras(intent.extras)
        mActivity = this
        AppManager.addActivity(this)
        // The presenter is attached before initViewAndData so setup code can use it; the unchecked
        // cast relies on the subclass implementing V.
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
        initViewAndData()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        initClick()
    }

    fun setFullScreen() {
        QMUIStatusBarHelper.translucent(this, 0)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    abstract fun getBundleExtras(extras: Bundle?)
    abstract fun getLayoutId(): Int
    abstract fun initViewAndData()
    abstract fun initClick()
    abstract fun createPresenter(): P?

    override fun getStringXml(id: Int): String {
        return getString(id)
    }

    /**
     * Only one dialog at a time: while one is showing, the call is ignored, even if the text or
     * the cancel flag differ.
     */
    override fun showLoadingDialog(content: String, isCancel: Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing==true)return
        qmuiTipDialog = QMUITipDialog.Builder(mActivity)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(content)
            .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }

    override fun hideLoadingDialog() {
        // Clearing the field lets the next showLoadingDialog build a fresh dialog with its own
        // text and cancel flag.
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing == true) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }
    }

    override fun <T> bindLifecycle(): LifecycleTransformer<T> {
        return this.bindUntilEvent<T>(ActivityEvent.DESTROY)
    }

    override fun getResources(): Resources {
        // Every resource lookup reapplies AutoSize's density to the global resources; screens that
        // implement CancelAdapt skip this.
        if (this is CancelAdapt)
            return super.getResources()
        else {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    override fun onDestroy() {
        mPresenter?.detachView()
        hideLoadingDialog()
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
