package com.evbetor.driver.mvp.ui.waybill.fragment

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment

class WaybillDetailsFragment: BaseTemplateFragment() {
    /**
     * 作废原因header View
     */
    private var cancelHeaderView: View? = null
    /**
     * 主列表model
     */
    private lateinit var waybillDetailMap: HashMap<String, Any>
    private var fhButtonEnumList = mutableListOf<ColumnButtons>() // 发货按钮实体列表
    private var shButtonEnumList = mutableListOf<ColumnButtons>() // 收货按钮实体列表
    private var bottomButtonEnumList = mutableListOf<ColumnButtons>() // 底部按钮的实体列表

    /**
     * 作废原因header
     */
    private fun addCancelHeaderView() {
        // The header is inflated and added only once. Later calls do not refresh the reason text,
        // even if cancelReason changes.
        if (cancelHeaderView == null) {
            // The recyclerview is passed only for layout params (attach is false). If the fragment
            // view is null, it inflates with no parent.
            cancelHeaderView = layoutInflater.inflate(R.layout.view_header_waybill_cancel, view?.findViewById(R.id.recyclerview),false)
            // A missing or null cancelReason gives an empty reason. waybillDetailMap must be
            // assigned before this runs, or lateinit access throws.
            val tips: String = waybillDetailMap["cancelReason"]?.toString() ?: ""
            // Only the exact two-character sequence "\n\r" is removed. A "\r\n" or a lone newline
            // stays in the text.
            cancelHeaderView!!.findViewById<TextView>(R.id.cancel_tv_info).text = "作废原因："+tips.replace("\n\r","")
            (adapter as BaseQuickAdapter<BaseNode, BaseViewHolder>).addHeaderView(cancelHeaderView!!, 0)
        }
    }

    private fun getBtnFhEnum(): List<ColumnButtons> {
        // The list is built once and then cached. Callers get the same mutable backing list, so
        // any change they make through a cast persists across calls.
        if (fhButtonEnumList.isNotEmpty()) {
            return fhButtonEnumList
        }
        // The no-argument entry comes first, so every position in this list is one higher than the
        // matching entry in the sh list.
        fhButtonEnumList.add(ColumnButtons())
        fhButtonEnumList.add(ColumnButtons("FH_SIGN_POINTS", "签到点", R.mipmap.ic_sign_points))
        fhButtonEnumList.add(ColumnButtons("FH_MY_QUEUE", "我的排队", R.mipmap.ic_my_queue))
        fhButtonEnumList.add(ColumnButtons("FH_QUEUE_SITUATION", "排队情况", R.mipmap.ic_my_queue))
        fhButtonEnumList.add(ColumnButtons("FH_INNER_QUEUE", "厂内排队", R.mipmap.ic_my_queue))
        fhButtonEnumList.add(ColumnButtons("FH_SIGN_PICS", "签到照片", R.mipmap.ic_sign_pics))
        fhButtonEnumList.add(ColumnButtons("FH_PAY_ANYTIME", "交费", R.mipmap.ic_pay_anytime))
        fhButtonEnumList.add(ColumnButtons("FH_PAY_MANUAL", "手工交费", R.mipmap.ic_pay_anytime))
        fhButtonEnumList.add(ColumnButtons("FH_QUEUE_LIST", "发货排队队列", R.mipmap.ic_my_queue))
        return fhButtonEnumList
    }

    private fun getBtnShEnum(): List<ColumnButtons> {
        if (shButtonEnumList.isNotEmpty()) {
            return shButtonEnumList
        }
        shButtonEnumList.add(ColumnButtons("SH_SIGN_POINTS", "签到点", R.mipmap.ic_sign_points))
        shButtonEnumList.add(ColumnButtons("SH_MY_QUEUE", "我的排队", R.mipmap.ic_my_queue))
        shButtonEnumList.add(ColumnButtons("SH_QUEUE_SITUATION", "排队情况", R.mipmap.ic_my_queue))
        shButtonEnumList.add(ColumnButtons("SH_INNER_QUEUE", "厂内排队", R.mipmap.ic_my_queue))
        shButtonEnumList.add(ColumnButtons("SH_SIGN_PICS", "签到照片", R.mipmap.ic_sign_pics))
        shButtonEnumList.add(ColumnButtons("SH_PAY_ANYTIME", "交费", R.mipmap.ic_pay_anytime))
        shButtonEnumList.add(ColumnButtons("SH_PAY_MANUAL", "手工交费", R.mipmap.ic_pay_anytime))
        shButtonEnumList.add(ColumnButtons("SH_QUEUE_LIST", "收货排队队列", R.mipmap.ic_my_queue))
        return shButtonEnumList
    }

    private fun getBtnBottomEnum(): List<ColumnButtons> {
        if (bottomButtonEnumList.isNotEmpty()) {
            return bottomButtonEnumList
        }
        // Bottom buttons have no icon, unlike the fh and sh lists.
        bottomButtonEnumList.add(ColumnButtons("BEGIN", "开始执行"))

        bottomButtonEnumList.add(ColumnButtons("FH_MORE_INFO", "发货更多信息"))
        bottomButtonEnumList.add(ColumnButtons("SH_MORE_INFO", "收货更多信息"))
        bottomButtonEnumList.add(ColumnButtons("FH_GPS_SIGN", "发货签到(GPS)"))
        bottomButtonEnumList.add(ColumnButtons("SH_GPS_SIGN", "收货签到(GPS)"))
        bottomButtonEnumList.add(ColumnButtons("FH_SIGN", "发货签到"))
        bottomButtonEnumList.add(ColumnButtons("SH_SIGN", "收货签到"))
        bottomButtonEnumList.add(ColumnButtons("FH_SIGN_PIC", "发货签到拍照"))
        bottomButtonEnumList.add(ColumnButtons("SH_SIGN_PIC", "收货签到拍照"))
        bottomButtonEnumList.add(ColumnButtons("QR_CODE", "二维码"))
        bottomButtonEnumList.add(ColumnButtons("FH_CONFIRM_DELIVER", "确认发货"))
        bottomButtonEnumList.add(ColumnButtons("SH_CONFIRM_RECEIVING", "确认收货"))
        // FH_PAY and SH_PAY share the label "交费", so tell them apart by key, not by text.
        bottomButtonEnumList.add(ColumnButtons("FH_PAY", "交费"))
        bottomButtonEnumList.add(ColumnButtons("SH_PAY", "交费"))
        bottomButtonEnumList.add(ColumnButtons("CONFIRM_SHIPMENT_GPS", "确认送达(GPS)"))
        bottomButtonEnumList.add(ColumnButtons("VIEW_POUND", "查看磅单"))
        bottomButtonEnumList.add(ColumnButtons("DOWNLOAD_ELECTRON_POUND", "下载电子磅单"))
        bottomButtonEnumList.add(ColumnButtons("DOWNLOAD_ELECTRON_QA", "下载电子质检单"))
        bottomButtonEnumList.add(ColumnButtons("BANK_SETTLE_CARD", "录入信息"))
        bottomButtonEnumList.add(ColumnButtons("BTN_FINISH", "结束运单"))
        return bottomButtonEnumList
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_waybill_details
    }

}
