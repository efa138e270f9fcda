package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp

class WaybillDetailsFragment : BaseTemplateFragment() {

    private lateinit var headerView: View

    /**
     * Must be assigned before addHeaderView or getReserveButton runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var waybill: Waybill

    /**
     * Suspends until the response arrives and returns its payload as a raw map keyed by field
     * name.
     */
    private suspend fun getReserveButton(): HashMap<String, Any> {
        return RxBaseHttp.postForm("/api/wap/driver/transbill/valueAddedButtons")
            .add("transBillNo", waybill.transBillNo)
            .toBaseResponse<HashMap<String, Any>>()
            .await()
    }

    /**
     * Builds one of two header layouts depending on isSpell(), fills it from waybill and attaches
     * it to the adapter. It needs the fragment's view to exist, since the recycler view is looked
     * up from it.
     */
    private fun addHeaderView() {
        when {
            isSpell() -> {
                // The parent is passed only so the root's layout params resolve. It is not
                // attached here because the adapter adds it below.
                headerView = layoutInflater.inflate(
                    R.layout.view_header_spell_details,
                    view?.findViewById<ViewGroup>(R.id.recyclerview), false
                )
                headerView.findViewById<TextView>(R.id.spell_tv_order_no).text = waybill.transBillNo
                headerView.findViewById<QMUIRoundButton>(R.id.spell_tv_copy).setChangeAlphaWhenPress(true)
                headerView.findViewById<QMUIRoundButton>(R.id.spell_tv_copy).setOnClickListener {
                    (mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = waybill.transBillNo
                    ToastUtil.showShort("复制成功")
                }
                // Waybill type badge chosen from the waybill's tag
                when (waybill.showTags) {
                    "DRIVER" -> R.mipmap.ic_grab
                    "CONSIGNER_OFFLINE", "RECIPIENT_OFFLINE",
                    "CONSIGNER_COMPANY", "RECIPIENT_COMPANY",
                    "CARRIER", "OTHER" -> R.mipmap.ic_assign
                    "THIRD" -> R.mipmap.ic_three
                    else -> null
                }?.let {
                    // An unrecognised tag yields null, so no badge is loaded and the image view
                    // keeps its layout default.
                    Glide.with(requireActivity()).load(it)
                        .into(headerView.findViewById<ImageView>(R.id.spell_iv_waybill_type))
                }
            }
            else -> {
                headerView = layoutInflater.inflate(
                    R.layout.view_header_waybill_details,
                    view?.findViewById<ViewGroup>(R.id.recyclerview), false
                )
                headerView.findViewById<TextView>(R.id.waybill_tv_order_no).text = waybill.transBillNo
                headerView.findViewById<QMUIRoundButton>(R.id.waybill_tv_copy).setChangeAlphaWhenPress(true)
                headerView.findViewById<QMUIRoundButton>(R.id.waybill_tv_copy).setOnClickListener {
                    (mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = waybill.transBillNo
                    ToastUtil.showShort("复制成功")
                }
                // Waybill type badge chosen from the waybill's tag
                when (waybill.showTags) {
                    "DRIVER" -> R.mipmap.ic_grab
                    "CONSIGNER_OFFLINE", "RECIPIENT_OFFLINE",
                    "CONSIGNER_COMPANY", "RECIPIENT_COMPANY",
                    "CARRIER", "OTHER" -> R.mipmap.ic_assign
                    "THIRD" -> R.mipmap.ic_three
                    else -> null
                }?.let {
                    Glide.with(requireActivity()).load(it)
                        .into(headerView.findViewById<ImageView>(R.id.waybill_iv_waybill_type))
                }
                // The origin falls back in order: the city name resolved from label3, then the raw
                // label5 text, then "未知" when both are empty.
                val city3 = CityUtils.getCityName(context, waybill.label3)
                if (city3.isNullOrEmpty()) {
                    if (waybill.label5.isNullOrEmpty()){
                        headerView.findViewById<TextView>(R.id.tv_send_province).text = "未知"
                    }else{
                        headerView.findViewById<TextView>(R.id.tv_send_province).text = waybill.label5
                    }
                } else {
                    headerView.findViewById<TextView>(R.id.tv_send_province).text = CityUtils.getCityName(context, waybill.label3)
                }
                // The destination follows the same fallback order, using label4 and then label6.
                val city4 = CityUtils.getCityName(context, waybill.label4)
                if (city4.isNullOrEmpty()) {
                    if (waybill.label6.isNullOrEmpty()){
                        headerView.findViewById<TextView>(R.id.tv_to_province).text = "未知"
                    }else{
                        headerView.findViewById<TextView>(R.id.tv_to_province).text = waybill.label6
                    }
                } else {
                    headerView.findViewById<TextView>(R.id.tv_to_province).text = CityUtils.getCityName(context, waybill.label4)
                }
                headerView.findViewById<TextView>(R.id.tv_material_info).text = waybill.midleInfo
                headerView.findViewById<TextView>(R.id.tv_load_time).text = waybill.label1
            }
        }
        // Only the raw adapter type is checked at runtime. The BaseNode and BaseViewHolder
        // arguments are assumed, not verified.
        @Suppress("UNCHECKED_CAST")
        (adapter as BaseQuickAdapter<BaseNode, BaseViewHolder>).addHeaderView(headerView)
    }

}
