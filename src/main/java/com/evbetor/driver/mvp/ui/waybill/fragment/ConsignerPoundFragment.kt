/*
 * Shows a read-only list of consigner pound forms for one waybill, with one form group per pound
 * record. initViewAndData reads the waybill map and flags from the host activity's intent, then
 * calls getData. getData fetches the pound details: a single record, or a batch keyed by
 * sub-waybill numbers when isSpell is true. It merges waybill data into each record, pulls a form
 * template chosen by business type, and builds disabled Template copies for the adapter. The
 * modify-pound action is either the btn_modify_pound view or, in isSpell mode, a column button
 * whose event onEvent handles; both open AddPoundActivity and close PoundDetailsActivity.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.view.View

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.PoundDetailsActivity

import kotlinx.android.synthetic.main.fragment_pound_details.*
import kotlinx.android.synthetic.main.view_header_pound_details.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 发货过磅单
 */
class ConsignerPoundFragment : BaseTemplateFragment() {

    /**
     * Only initialized by addHeaderView, which runs only when isSpell is false.
     */
    private lateinit var headerView: View

    override fun getLayoutId() = R.layout.fragment_pound_details

    /**
     * Set in initViewAndData from the intent extra; getData, the request builders and both
     * navigation paths read it, so it must be set before any of them run.
     */
    private lateinit var waybillDetailMap: HashMap<String, @JvmSuppressWildcards Any?>
    /**
     * When true, pounds come from the sub-waybills under "subTransBills", and no header is added.
     */
    private var isSpell = false
    override fun getSocialCreditCode(): String? = null
    override fun getDataMap(): HashMap<String, Any?>? = null

    /* 是否包含修改磅单按钮 */
    private var isIncludeModifyPoundButton = false
    /**
     * Intent extras are read before addHeaderView and getData because both read waybillDetailMap;
     * load-more is off since one request returns every pound.
     */
    override fun initViewAndData() {
        super.initViewAndData()
        isSpell = requireActivity().intent.getBooleanExtra("isSpell", false)
        // Unchecked cast; a missing extra is null and fails the cast to the non-null map type.
        waybillDetailMap = requireActivity().intent.getSerializableExtra("waybillDetailMap") as HashMap<String, @JvmSuppressWildcards Any?>
        isIncludeModifyPoundButton = requireActivity().intent.getBooleanExtra("isIncludeModifyPoundButton", false)

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = adapter
        refreshlayout.setEnableLoadMore(false)
        if (!isSpell) {
            addHeaderView()
        }
        getData()
    }

    override fun initClick() {
        // Pull-to-refresh reruns the whole load, including the template request.
        refreshlayout.setOnRefreshListener { getData() }

        /* 修改磅单按钮 */
        btn_modify_pound.setOnClickListener {
            // The request is marked "con" (consigner side), and missing waybill values become
            // empty strings; the detail activity is closed after AddPoundActivity starts.
            val wayBillH5 = WayBillH5()
            wayBillH5.noticeType = "con"
            wayBillH5.transBillNo = waybillDetailMap["transBillNo"]?.toString() ?: ""
            wayBillH5.businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
            val intent = Intent(mActivity, AddPoundActivity::class.java)
            intent.putExtra("wayBillH5", wayBillH5)
            intent.putExtra("waybillDetailMap", waybillDetailMap)
            startActivity(intent)
            /* 关闭磅单详情 */
            AppManager.finishActivity(PoundDetailsActivity::class.java)
        }
    }

    /**
     * EventBus delivers on the main thread, so the UI navigation below is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(hashMap: HashMap<String, @JvmSuppressWildcards Any?>) {
        // isVisible is nullable, so it is compared with true; only a resumed instance reacts to
        // the event.
        if (isVisible == true) {
            super.onEvent(hashMap)
            /* 跳转新增磅单并关闭磅单详情 */
            if (hashMap["event"] == "columnButton") {
                val wayBillH5 = WayBillH5()
                wayBillH5.noticeType = "con"
                wayBillH5.transBillNo = waybillDetailMap["transBillNo"]?.toString() ?: ""
                wayBillH5.businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
                val intent = Intent(mActivity, AddPoundActivity::class.java)
                intent.putExtra("wayBillH5", wayBillH5)
                intent.putExtra("waybillDetailMap", waybillDetailMap)
                startActivity(intent)
                AppManager.finishActivity(PoundDetailsActivity::class.java)
            }
        }
    }

    /**
     * Toggled by onResume and onPause to gate onEvent.
     */
    private var isVisible: Boolean? = false
    override fun onResume() {
        super.onResume()
        isVisible = true
    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    /**
     * Reassigned in the isSpell branch, so the list is cleared rather than replaced only in the
     * other branch.
     */
    private var poundDetailMapList = mutableListOf<HashMap<String, @JvmSuppressWildcards Any?>>()
    private fun getData() {
        rxLifeScope.launch({
            // Clearing first keeps a refresh from appending duplicate pounds.
            poundDetailMapList.clear()
            if (!isSpell) {
                // putAll runs after the fetch, so waybill values win over pound values on the same
                // key.
                poundDetailMapList.add(getPoundDetails().apply { putAll(waybillDetailMap) })
            } else {
                /* 拼车:按子运单号批量获取磅单详情 */
                poundDetailMapList = getSpellPoundDetails()
                /* 合并子运单信息 */
                val subTransBills = (waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>)
                // Pairs the i-th pound with the i-th sub-waybill, so the response must match
                // subTransBills in order and length; an out-of-range index throws and ends in the
                // error toast.
                for (i in poundDetailMapList.indices) {
                    poundDetailMapList[i].putAll(subTransBills[i])
                }
            }
            // The template JSON in modelString is parsed into one list that is shared by every
            // pound below.
            val data = getTemplate()
            val list = Gson().fromJson<MutableList<Template>>(data.modelString, object : TypeToken<List<Template>>() {}.type)
            val templateList = mutableListOf<Template>()
            // The template list is shared across pounds, so an SH_POUND template is removed on the
            // first pound's pass and never seen again.
            poundDetailMapList.forEach { map1 ->
                val iterator = list.iterator()
                iterator.forEach { template ->
                    if (template.type == "SH_POUND") {
                        iterator.remove()
                        return@forEach
                    }
                    // The default title is written onto the shared template, so it also applies to
                    // later pounds; for example, a null title becomes "发货磅单数据".
                    if (template.title.isNullOrEmpty() || template.title == "请输入标题") {
                        template.title = "发货磅单数据"
                    }
                    // The title is built per pound, so "(大宗)" only labels pounds with an offline
                    // order code and does not stay on the shared template.
                    var title = template.title
                    // Example: consignerOfflineOrderCode "A1" with title "发货磅单数据" gives
                    // "发货磅单数据(大宗)", while an empty or missing code keeps the plain title.
                    if ((map1["consignerOfflineOrderCode"]?.toString() ?: "").isNotEmpty() && title?.contains("(大宗)") == false) {
                        title += "(大宗)"
                    }
                    // Fields are shallow-copied per pound so one pound's values do not overwrite
                    // another's; a null fields list fails the cast and ends in the error toast.
                    val fields = template.fields?.map { it.copy() } as MutableList<Fields>
                    fields.forEach {
                        // Clearing rules removes validation from the display-only form.
                        it.rules = null
                        /* 只展示内容,不可编辑 */
                        it.showHint = false
                        it.enableEdit = "ALL_DISABLE"
                        if (it.fieldType == "image") {
                            // Image values are looked up by fieldName in the merged map; a
                            // non-empty relative path gets Url.OSS_URL prefixed, and an empty one
                            // stays "" with showNoPicture set.
                            it.defaultValue = map1[it.fieldName]?.toString() ?: ""
                            it.showNoPicture = true
                            if (!it.defaultValue.isNullOrEmpty()) {
                                it.defaultValue = Url.OSS_URL + it.defaultValue
                            }
                        } else {
                            // Other field types are filled from the merged map by the inherited
                            // setDefaultValue.
                            setDefaultValue(it, map1)
                        }
                    }
                    // Each pound gets its own Template per source template, carrying only the
                    // computed title and the copied fields.
                    templateList.add(Template().also {
                        it.title = title
                        it.fields = fields
                    })
                }
                // Requires the flag, a purchase type and a pound entered by "DRIVER"; the string
                // template turns a missing source into "null", which does not match.
                if (isIncludeModifyPoundButton && BusinessHelper.isPurchase(waybillDetailMap["noticeType"]?.toString() ?: "") && "${map1["consignerPoundSource"]}" == "DRIVER") {
                    if (isSpell) {
                        val btnKey = ColumnButtons().also {
                            it.btnKey = "REVISE_POUND"
                            it.btnName = "修改磅单"
                        }
                        val fields = Fields().also {
                            it.fieldType = "columnButton"
                            it.columnButtonList = arrayListOf(btnKey)
                        }
                        // In isSpell mode the button is appended to the last form built so far,
                        // which belongs to this pound.
                        templateList[templateList.lastIndex].fields?.add(fields)
                    } else {
                        btn_modify_pound.visibility = View.VISIBLE
                    }
                }
                if (isIncludeModifyPoundButton && BusinessHelper.isAllocate(waybillDetailMap["noticeType"]?.toString() ?: "")) {
                    // getAllocateType is requested once per pound with the same transBillNo; only
                    // "IN" allocations from the driver get the modify action.
                    if (getAllocateType()["allocateType"] == "IN" && "${map1["consignerPoundSource"]}" == "DRIVER") {
                        /* 修改按钮 */
                        if (isSpell) {
                            val btnKey = ColumnButtons().also {
                                it.btnKey = "REVISE_POUND"
                                it.btnName = "修改磅单"
                            }
                            val fields = Fields().also {
                                it.fieldType = "columnButton"
                                it.columnButtonList = arrayListOf(btnKey)
                            }
                            templateList[templateList.lastIndex].fields?.add(fields)
                        } else {
                            btn_modify_pound.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Replaces the adapter's data with all forms at once.
            adapter.setList(templateList)
        }, {
            // Any failure in the block above, including the casts, shows its message in a toast.
            ToastUtil.showLong(it.msgDesc)
        }, {
        }, {
            // Finishes the refresh with a 100 ms delay only while the fragment is attached and its
            // activity is not finishing, since the modify action may already have closed the
            // activity.
            if (isAdded && !requireActivity().isFinishing)
                refreshlayout.finishRefresh(100)
        })
    }

    /* 获取磅单详情 */
    private suspend fun getPoundDetails() = RxBaseHttp.postJson("/api/wap/driver/pound/getPound")
            .add("transBillNo", waybillDetailMap["transBillNo"])
            .toParser(object : BaseResponseParser<HashMap<String, @JvmSuppressWildcards Any?>>() {})
            .await()

    /* 获取拼车磅单详情 */
    private suspend fun getSpellPoundDetails(): MutableList<HashMap<String, @JvmSuppressWildcards Any?>> {
        // Sub-waybill numbers are sent in list order, which is the order getData relies on when
        // merging.
        val subTransBills = waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>
        val transBillNoList = mutableListOf<Any?>()
        subTransBills.forEach {
            transBillNoList.add(it["transBillNo"])
        }
        return RxBaseHttp.postJson("/api/wap/driver/pound/getListPound").add("transBillNos", transBillNoList).toParser(object : BaseResponseParser<MutableList<HashMap<String, @JvmSuppressWildcards Any?>>>() {}).await()
    }

    /* 获取磅单表单模板 */
    private suspend fun getTemplate(): FromData {
        // Chooses the template key, material code and social code by business type, with purchase
        // checked first; a connected purchase reads the consigner side like sell, otherwise the
        // recipient side is used, and unknown types send all three as null.
        val functionKey: String?
        val key1: Any?
        val sourceSocialCode: Any?
        when {
            BusinessHelper.isPurchase(waybillDetailMap["noticeType"]?.toString() ?: "") -> {
                if (isOtherPart()) {
                    functionKey = "poundDetailForConsumeWebSell"
                    key1 = waybillDetailMap["consignerMaterialCode"]
                    sourceSocialCode = waybillDetailMap["consignerCorpSocialCreditCode"]
                } else {
                    functionKey = "poundDetailForConsumeWebPurchase"
                    key1 = waybillDetailMap["recipientMaterialCode"]
                    sourceSocialCode = waybillDetailMap["recipientCorpSocialCreditCode"]

                }
            }
            BusinessHelper.isSell(waybillDetailMap["noticeType"]?.toString() ?: "") -> {
                functionKey = "poundDetailForConsumeWebSell"
                key1 = waybillDetailMap["consignerMaterialCode"]
                sourceSocialCode = waybillDetailMap["consignerCorpSocialCreditCode"]
            }
            BusinessHelper.isAllocate(waybillDetailMap["noticeType"]?.toString() ?: "") -> {
                functionKey = "poundDetailForConsumeWebAllocate"
                key1 = waybillDetailMap["consignerMaterialCode"]
                sourceSocialCode = waybillDetailMap["sourceSocialCode"]
            }
            else -> {
                sourceSocialCode = null
                functionKey = null
                key1 = null
            }
        }
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
                .add("sourceSocialCode", sourceSocialCode)
                .add("functionKey", functionKey)
                .add("key1", key1)
                .toParser(object : BaseResponseParser<FromData>() {})
                .await()
    }

    /* 调拨类型请求 */
    private suspend fun getAllocateType() = RxBaseHttp.postJson("/api/wap/driver/transbill/getAllocateType")
            .add("transBillNo", waybillDetailMap["transBillNo"])
            .toParser(object : BaseResponseParser<HashMap<String, @JvmSuppressWildcards Any?>>() {})
            .await()

    /* 采购单且 connectivity 为 true */
    private fun isOtherPart(): Boolean {
        // The is-check means only a real Boolean true counts; a string "true" does not.
        return waybillDetailMap["connectivity"] is Boolean
                && waybillDetailMap["connectivity"] == true
                && BusinessHelper.isPurchase(waybillDetailMap["noticeType"]?.toString() ?: "")
    }

    /**
     * The material row is filled only for sell waybills with both label and code non-empty; the
     * driver, car and preload fields show "" when missing.
     */
    private fun addHeaderView() {
        headerView = layoutInflater.inflate(
                R.layout.view_header_pound_details,
                recyclerview,
                false)

        val businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
        val consignerMaterialLabel = waybillDetailMap["consignerMaterialLabel"]?.toString() ?: ""
        val consignerMaterialCode = waybillDetailMap["consignerMaterialCode"]?.toString() ?: ""
        if (BusinessHelper.isSell(businessType)) {
            if (consignerMaterialLabel.isNotEmpty() && consignerMaterialCode.isNotEmpty()) {
                headerView.rl_material.visibility = View.VISIBLE
                headerView.tv_material_name.text = consignerMaterialLabel
                headerView.tv_material_code.text = consignerMaterialCode
            }
        }

        headerView.tv_driver_name.text = waybillDetailMap["driverName"]?.toString() ?: ""
        headerView.tv_car_no.text = waybillDetailMap["carNo"]?.toString() ?: ""
        headerView.tv_preload.text = waybillDetailMap["preLoadWeight"]?.toString() ?: ""
        adapter.addHeaderView(headerView)
    }
}
