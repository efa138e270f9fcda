/*
 * Fragment counterpart of the presenter-based activity. onCreate stores the host activity and tag,
 * and onCreateView inflates getLayoutId. onViewCreated creates and attaches the presenter before
 * running initViewAndData and initClick. IView calls get string lookup, a loading dialog shown on
 * AppManager's top activity, and an Rx lifecycle borrowed from the host.
 */
package com.evbetor.baselib.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.evbetor.driver.common.manager.AppManager
import com.trello.rxlifecycle2.LifecycleTransformer

abstract class BaseFragment<V : IView?, P : IPresenter<V>?> : Fragment(), IView {
    @get:JvmName("mActivity")
    lateinit var mActivity: Activity
    lateinit var TAG: String
    @get:JvmName("mPresenter")
    var mPresenter: P? = null
    var qmuiTipDialog: QMUITipDialog? = null

    /** Callers read the host and the presenter in both forms: `mActivity` and `getMActivity()`. */
    fun getMActivity(): Activity = mActivity

    fun getMPresenter(): P? = mPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 falls back to Fragment's default, which gives no view unless a layout
        // id was passed to the Fragment constructor.
        return if (getLayoutId() == 0) super.onCreateView(
            inflater,
            container,
            savedInstanceState
        ) else inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity();
        TAG = this.javaClass.simpleName;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a fragment whose view is rebuilt gets a new
        // presenter each time.
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
        initViewAndData()
        initClick()
    }

    abstract fun initViewAndData()
    abstract fun initClick()
    abstract fun createPresenter(): P?
    override fun getStringXml(id: Int): String {
        return getString(id)
    }

    override fun showLoadingDialog(content: String, isCancel: Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing==true)return
        // The dialog uses whichever activity AppManager reports as on top, which need not be this
        // fragment's host.
        qmuiTipDialog = QMUITipDialog.Builder(AppManager.getTopActivity())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(content)
            .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }

    override fun hideLoadingDialog() {
        // The field keeps the dismissed dialog; the next showLoadingDialog replaces it because
        // that dialog is no longer showing.
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing == true) {
            qmuiTipDialog?.dismiss()
        }
    }

    override fun <T> bindLifecycle(): LifecycleTransformer<T>? {
        // Returns null when the host is not a BaseActivity, so callers must handle a missing
        // transformer.
        return (mActivity as? BaseActivity<*, *>)?.bindLifecycle()
    }
}
