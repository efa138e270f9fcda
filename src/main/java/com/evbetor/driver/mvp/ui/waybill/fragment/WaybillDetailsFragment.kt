package com.evbetor.driver.mvp.ui.waybill.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.brabevel.yesdk.ad.RewardVideoAd
import android.view.View
import kotlinx.android.synthetic.main.fragment_waybill_details_tab_common.*

class WaybillDetailsFragment : BaseTemplateFragment() {

    private var ad: RewardVideoAd? = null

    lateinit var waybill: Waybill
    private var waybillStatusTime: String? = null
    private lateinit var waybillDetailMap: HashMap<String, Any>

    lateinit var businessType: String

    lateinit var queuingInfoDialog: THDialog

    private var cancelHeaderView: View? = null
    private var headerView: View? = null
    private var isIncludeModifyPoundButton: Boolean = false
    private var isLoaded: Boolean = false
    private var queuingInfoClickCount: Int = 0
    private var templateList: List<Template>? = null

    // Tracks whether the fragment is currently resumed
    private var isVisible: Boolean? = false

    private var fhButtonEnumList: List<ColumnButtons> = ArrayList()
    private var shButtonEnumList: List<ColumnButtons> = ArrayList()
    private var bottomButtonEnumList: List<ColumnButtons> = ArrayList()

    override fun initViewAndData() {
        super.initViewAndData()

        // Throws if the host activity's intent has no "waybill" extra, so this fragment must only
        // be hosted by an activity started with one.
        waybill = this.requireActivity().intent.getParcelableExtra("waybill")!!

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = adapter

        // Only pull-to-refresh is enabled; each refresh reruns getData.
        refreshlayout.setEnableLoadMore(false)

        addHeaderView()

        getData()

        repeatWaybillStatus()

    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
    }

    override fun initClick() {
        super.initClick()

        btn_reserve.setOnClickListener {
            reserveUnload()
        }

        refreshlayout.setOnRefreshListener {
            getData()
        }
    }

    override fun getDataMap(): HashMap<String, Any> {
        // Reading this before waybillDetailMap is assigned throws
        // UninitializedPropertyAccessException.
        return waybillDetailMap
    }

    override fun getSocialCreditCode(): String {
        // Purchase takes the recipient's code, sell and allocate take the consigner's; any other
        // business type yields an empty string. Throws if businessType was never assigned.
        return if (BusinessHelper.isPurchase(businessType))
            recipientCorpSocialCreditCode
        else if (BusinessHelper.isSell(businessType)
            || BusinessHelper.isAllocate(businessType)
        )
            consignerCorpSocialCreditCode
        else
            ""
    }

}
