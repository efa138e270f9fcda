/*
 * Shows a waybill's progress as a list of status nodes, loaded when the view is set up and again
 * on each pull-to-refresh. For offline waybills, getData first fetches the waybill detail map and
 * merges its nested objects into the top level. getWaybillStatus then reads the notice type and
 * inner tag from that map to build its request. Each returned node is labelled from
 * BasicDataHelper's status dictionary, marked cancelled if any node is a cancel status, and given
 * first and last flags before the adapter shows the list.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BasicDataHelper
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.model.entity.WaybillStatus
import com.evbetor.driver.mvp.ui.waybill.adapter.WaybillStatusAdapter
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

//运单状态
class WaybillStatusFragment : BaseFragment1() {

    /**
     * Read from the host activity's intent in initViewAndData; getData and both request builders
     * need it set first.
     */
    private lateinit var waybill: Waybill
    /**
     * Filled on the first call to getStatusMap and reused after that.
     */
    private var statusMap = HashMap<String, String>()
    /**
     * Assigned only for offline waybills; getWaybillStatus reads it only in that same branch.
     */
    private lateinit var waybillDetailMap: HashMap<String, Any?>
    private lateinit var adapter: WaybillStatusAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_waybill_status
    }

    override fun initViewAndData() {
        // The !! throws if the activity was started without a "waybill" extra.
        waybill = requireActivity().intent.getParcelableExtra("waybill")!!
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        adapter = WaybillStatusAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        // Load-more is turned off because each request returns the whole status list at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableLoadMore(false)

        getData()
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener {
            getData()
        }
    }

    private fun getData() {
        rxLifeScope.launch({
            if (waybill.offlineBill) {
                // The details must arrive first, because getWaybillStatus takes innerTag from
                // them. Merging the nested objects lets keys such as recipientInnerTag be read
                // straight from the top level. On a duplicate key, the later object wins. A
                // missing nested key fails the cast, so the error block runs.
                waybillDetailMap = getWaybillDetailsMap()
                waybillDetailMap.putAll(waybillDetailMap["driverInfoVo"] as HashMap<String, Any?>)
                waybillDetailMap.putAll(waybillDetailMap["carInfoVo"] as HashMap<String, Any?>)
                waybillDetailMap.putAll(waybillDetailMap["carrierVO"] as HashMap<String, Any?>)
                waybillDetailMap.putAll(waybillDetailMap["consignerComnpanyVo"] as HashMap<String, Any?>)
                waybillDetailMap.putAll(waybillDetailMap["recipientCompanyVo"] as HashMap<String, Any?>)
                waybillDetailMap.putAll(waybillDetailMap["transBillExtendVo"] as HashMap<String, Any?>)
            }

            val list = getWaybillStatus()
            // One cancel node marks every labelled node. For example, INIT, BEGIN and CANCEL all
            // get isCancel = true.
            val isCancel = list.any { it.key == "FH_CANCEL" || it.key == "SH_CANCEL" || it.key == "CANCEL" }
            // Each node scans the whole dictionary. A match on value sets the label, and a node
            // with no match keeps its server name and default isCancel.
            list.forEach { s ->
                BasicDataHelper.geTransbillStatus().forEach {
                    if (s.key == it.value) {
                        s.name = it.label
                        s.isCancel = isCancel
                    }
                }
            }
            // An empty list makes list[0] throw, so the error block shows a toast and the old list
            // stays in the adapter.
            list[0].isFirst = true
            list[list.size - 1].isLast = true
            adapter.setList(list)
        }, {
            // The error lambda shows the parsed failure message; the empty lambda after it is the
            // start block.
            ToastUtil.showLong(it.getMsgDesc())
        }, {}, {
            // The end block runs after success or failure. The guard stops it from touching the
            // view after the fragment is detached or the activity is finishing.
            if (isAdded && !requireActivity().isFinishing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(100)
            }
        })
    }

    //运单状态
    private suspend fun getWaybillStatus(): MutableList<WaybillStatus> {
        val datas = hashMapOf<String, Any?>()
        // The server uses the waybill number as businessNo to find the process tree.
        datas["businessNo"] = waybill.transBillNo
        if (waybill.offlineBill) {
            datas["offlineBill"] = waybill.offlineBill
            datas["sourceSocialCode"] = waybill.sourceSocialCode
            // Purchase uses the receiving side's inner tag, while sell and allocate use the
            // sending side's. Any other notice type sends no innerTag.
            if (isPurchase()) {
                datas["innerTag"] = waybillDetailMap["recipientInnerTag"]
            } else if (isSell()) {
                datas["innerTag"] = waybillDetailMap["consignerInnerTag"]
            } else if (isAllocate()) {
                datas["innerTag"] = waybillDetailMap["consignerInnerTag"]
            }
        }

        // The await suspends until the JSON response is parsed into the node list, or throws into
        // getData's error block.
        return RxBaseHttp.postJson("/api/wap/driver/transbill/listProcessTree").addAll(datas)
            .toParser(object : BaseResponseParser<MutableList<WaybillStatus>>() {}).await()
    }

    //一个运单不同子运单对应的详情可能也不同
    private suspend fun getWaybillDetailsMap(): HashMap<String, Any?> {
        // These are the default pipeline keys, which switch to the CONN_ variants only when there
        // is no sub number. For example, showTags "A,CONNECTIVITY" picks CONN_PURCHASE_PIPELINE.
        var purchasePipeline = "PURCHASE_PIPELINE"
        var sellPipeline = "SELL_PIPELINE"
        // With no subBusinessNo, subNos is sent as null.
        val subNo = if (waybill.subBusinessNo.isNullOrEmpty()) {
            waybill.showTags?.split(",")?.let {
                // size > 1 already implies isNotEmpty; only the second comma-separated tag is
                // checked.
                if (it.isNotEmpty() && it.size > 1 && it[1] == "CONNECTIVITY") {
                    purchasePipeline = "CONN_PURCHASE_PIPELINE"
                    sellPipeline = "CONN_SELL_PIPELINE"
                }
            }
            null
        } else {
            waybill.subBusinessNo
        }

        val datas = hashMapOf<String, Any?>()
        datas["transBillNo"] = waybill.transBillNo
        datas["subNos"] = subNo
        datas["purchaseButtonFK"] = purchasePipeline
        datas["sellButtonFK"] = sellPipeline

        if (waybill.offlineBill) {
            datas["offlineBill"] = waybill.offlineBill
            datas["sourceSocialCode"] = waybill.sourceSocialCode
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/getTransBillInfo").addAll(datas)
            .toParser(object : BaseResponseParser<HashMap<String, Any?>>() {}).await()
    }

    private fun isPurchase(): Boolean {
        // The map holds Any?, so this is an equals check against the string and is false when the
        // key is missing.
        return waybillDetailMap["noticeType"] == "PURCHASE"
    }

    private fun isSell(): Boolean {
        return waybillDetailMap["noticeType"] == "SELL"
    }

    private fun isAllocate(): Boolean {
        return waybillDetailMap["noticeType"] == "ALLOCATE"
    }

    private fun getStatusMap(): HashMap<String, String> {
        // Filled only while empty, so later calls return the same map without rebuilding it.
        if (statusMap.isEmpty()) {
            statusMap["INIT"] = "生成运单"
            statusMap["CHANGE_DRIVER"] = "换司机"
            statusMap["CHANGE_ORDER_INFO"] = "换订单"
            statusMap["FH_CANCEL"] = "发货作废"
            statusMap["BEGIN"] = "运单开始执行"
            statusMap["FH_SIGN"] = "发货签到"
            statusMap["FH_QUEUE"] = "发货排队"
            statusMap["FH_PULL_CARD"] = "发货领卡"
            statusMap["FH_CALL_NUM"] = "发货叫号"
            statusMap["FH_IN_DOOR"] = "发货入厂"
            statusMap["FH_TARE_WEIGH"] = "发货过皮重/一次过磅"
            statusMap["FH_INNER_QUEUE"] = "发货厂内排队"
            statusMap["FH_INNER_CALL"] = "发货厂内叫号"
            statusMap["FH_SCENE_FIRST_CONFIRM"] = "发货一次确认"
            statusMap["FH_SCENE_SECOND_CONFIRM"] = "发货二次确认"
            statusMap["FH_GROSS_WEIGH"] = "发货过毛重/二次过磅"
            statusMap["FH_OUT_DOOR"] = "发货出厂"
            statusMap["FH_EMPTY_OUT"] = "发货空出"
            statusMap["FH_CONFIRM_DELIVER"] = "确认发货"
            statusMap["DEDUCT"] = "冲减"
            statusMap["DH_BEGIN"] = "导航开始"
            statusMap["DH_END"] = "导航结束"
            statusMap["SH_CANCEL"] = "收货作废"
            statusMap["SH_SIGN"] = "收货签到"
            statusMap["SH_QUEUE"] = "收货排队"
            statusMap["SH_PULL_CARD"] = "收货领卡"
            statusMap["SH_CALL_NUM"] = "收货叫号"
            statusMap["SH_IN_DOOR"] = "收货入厂"
            statusMap["SH_GROSS_WEIGH"] = "收货过毛重/一次过磅"
            statusMap["SH_INNER_QUEUE"] = "收货厂内排队"
            statusMap["SH_INNER_CALL"] = "收货厂内叫号"
            statusMap["SH_SCENE_FIRST_CONFIRM"] = "收货一次确认"
            statusMap["SH_SCENE_SECOND_CONFIRM"] = "收货二次确认"
            statusMap["SH_TARE_WEIGH"] = "收货过皮重/二次过磅"
            statusMap["SH_OUT_DOOR"] = "收货出厂"
            statusMap["SH_WEIGHT_OUT"] = "收货重出"
            statusMap["SH_CONFIRM_RECEIVING"] = "确认收货"
            statusMap["CANCEL_CANCEL"] = "运单取消作废"
            statusMap["CANCEL"] = "运单作废"
            statusMap["FINISH"] = "运输结束"
            statusMap["FH_PAY"] = "发货交费"
            statusMap["SH_PAY"] = "收货交费"
            statusMap["FH_PAY_ANYTIME"] = "发货交费"
            statusMap["SH_PAY_ANYTIME"] = "收货交费"
            statusMap["TRANS_BILL_TO_CARRIER"] = "推送运单到第三方"
            statusMap["DELIVER_POUND_TO_CARRIER"] = "推送发货磅单到第三方"
            statusMap["RECEIPT_POUND_TO_CARRIER"] = "推送收货磅单到第三方"
            statusMap["DELIVER_RECEIPT_POUND_TO_CARRIER"] = "推送收发货磅单到第三方"
            statusMap["SH_PAY_MANUAL"] = "收货手工交费"
            statusMap["FH_PAY_MANUAL"] = "发货手工交费"
            statusMap["FH_DEDUCT"] = "发货冲减"
            statusMap["SH_DEDUCT"] = "收货冲减"
            statusMap["HUB_NODE"] = "枢纽状态"
            statusMap["CONFIRM_SHIPMENT_GPS"] = "确认送达(GPS)"
        }
        return statusMap
    }
}
