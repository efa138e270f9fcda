/*
 * A bottom sheet for choosing how to pay. show places the window at the bottom, then ties each of
 * the two icons to the first entry in payMethodList with a matching payWay. A tap dismisses the
 * sheet before passing that entry to the listener set by setOnSelectedListener.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnSelectedListener
import com.evbetor.driver.mvp.model.entity.PayMethod

/**
 * Bottom sheet offering the pay methods the platform returned (Alipay, WeChat). Tapping one closes
 * it and hands that method to the listener.
 */
class SelectPaymentMethodDialog(activity: Activity, private val payMethodList: List<PayMethod>?) :
    Dialog(activity, R.style.custom_dialog) {

    /**
     * Optional; with none set, a tap only closes the sheet.
     */
    private var onSelectedListener: OnSelectedListener<PayMethod>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_payment_method)
    }

    override fun show() {
        super.show()
        // Set on every show; tapping outside dismisses the sheet.
        setCanceledOnTouchOutside(true)
        // A transparent background, so only the layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // A method the list doesn't hold is hidden; an unknown payWay shows nothing.
        bind(findViewById(R.id.iv_alipay), "alipay")
        bind(findViewById(R.id.iv_wechatpay), "wechat")
    }

    private fun bind(view: ImageView, payWay: String) {
        // A null payMethodList hides both icons. When several entries share a payWay, the first
        // one is used.
        val payMethod = payMethodList?.firstOrNull { it.payWay == payWay }
        view.visibility = if (payMethod == null) View.GONE else View.VISIBLE
        view.setOnClickListener {
            dismiss()
            onSelectedListener?.onSelected(payMethod!!)
        }
    }

    fun setOnSelectedListener(onSelectedListener: OnSelectedListener<PayMethod>) {
        this.onSelectedListener = onSelectedListener
    }
}
