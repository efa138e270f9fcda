/*
 * Fragment base without a presenter. onCreate stores the host activity and tag, onCreateView
 * inflates getLayoutId unless it is 0, and onViewCreated runs initViewAndData, then initClick. One
 * loading dialog is built on AppManager's top activity, and hiding it clears the field so the next
 * show builds a new one.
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

abstract class BaseFragment1 : Fragment() {
    @get:JvmName("mActivity")
    lateinit var mActivity: Activity
    lateinit var TAG: String
    var qmuiTipDialog: QMUITipDialog? = null

    /** Callers read the host in both forms: `mActivity` and `getMActivity()`. */
    fun getMActivity(): Activity = mActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (getLayoutId() == 0) super.onCreateView(
            inflater,
            container,
            savedInstanceState
        ) else inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not attached; once set, mActivity is ready for
        // every later hook.
        mActivity = requireActivity();
        TAG = this.javaClass.simpleName;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewAndData()
        initClick()
    }

    abstract fun initViewAndData()
    abstract fun initClick()
    fun getStringXml(id: Int): String {
        return getString(id)
    }
    fun showLoadingDialog(content: String, isCancel: Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing==true)return
        // The context is AppManager's top activity, not necessarily mActivity.
        qmuiTipDialog = QMUITipDialog.Builder(AppManager.getTopActivity())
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
}
