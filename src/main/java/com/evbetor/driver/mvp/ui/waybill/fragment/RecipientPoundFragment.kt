/*
 * Shows the receiving pound slips of a waybill as read-only forms built from a server template.
 * initViewAndData reads the intent extras, sets up the list and, for a single waybill, a header,
 * then calls getData. getData fetches one pound record, or one per sub-waybill when isSpell is
 * set, and merges waybill fields into each record. It then pulls a template through getTemplate
 * and renders every non-FH_POUND template once per record with disabled, prefilled field copies.
 * Pull-to-refresh re-runs getData, and the bottom button or a "columnButton" event opens
 * AddPoundActivity with the same waybill data.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.PoundDetailsActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 收货磅单
 */
class RecipientPoundFragment: BaseTemplateFragment() {

    /**
     * Waybill data passed in by the starting activity; getData, getTemplate and the header read
     * their keys from it, and it is forwarded unchanged to AddPoundActivity.
     */
    private lateinit var waybillDetailMap: HashMap<String, Any?>
    /**
     * True for a multi-waybill trip with subTransBills, which switches getData to the list
     * endpoint and puts the modify action inside the list instead of on the bottom button.
     */
    private var isSpell = false
    private lateinit var headerView: View
    /**
     * Set only in onResume and onPause, so onEvent reacts only while this fragment is resumed.
     */
    private var isVisible: Boolean? = false
    private var isIncludeModifyPoundButton: Boolean = false
    /**
     * One entry per pound record; it is cleared or replaced at the start of every getData run, so
     * refreshing does not accumulate old records.
     */
    private var poundDetailMapList: MutableList<HashMap<String, Any?>> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_pound_details
    }

    override fun initViewAndData() {
        super.initViewAndData()
        isSpell = requireActivity().intent.getBooleanExtra("isSpell", false)
        // The extra must be present, because the cast to a non-null HashMap throws when it is
        // missing.
        waybillDetailMap = requireActivity().intent.getSerializableExtra("waybillDetailMap") as HashMap<String, Any?>
        isIncludeModifyPoundButton = requireActivity().intent.getBooleanExtra("isIncludeModifyPoundButton", false)
        view!!.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        view!!.findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableLoadMore(false)
        // The header shows one driver, car and preload weight, so it is added only when there is a
        // single waybill.
        if (!isSpell) {
            addHeaderView()
        }
        getData()
    }

    override fun initClick() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener {
            getData()
        }
        view!!.findViewById<QMUIRoundButton>(R.id.btn_modify_pound).setOnClickListener {
            val wayBillH5 =
                WayBillH5()
            // The waybill's own noticeType travels as businessType, while noticeType carries the
            // fixed value "rec".
            wayBillH5.noticeType = "rec"
            wayBillH5.transBillNo = waybillDetailMap["transBillNo"]?.toString() ?: ""
            wayBillH5.businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
            val intent = Intent(mActivity, AddPoundActivity::class.java)
            intent.putExtra("wayBillH5", wayBillH5)
            intent.putExtra("waybillDetailMap", waybillDetailMap)
            startActivity(intent)
            // The new screen is started first and PoundDetailsActivity is finished afterwards, so
            // going back from AddPoundActivity does not land on the old details screen.
            AppManager.finishActivity(PoundDetailsActivity::class.java)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(map: HashMap<String, Any?>) {
        // super.onEvent runs only for the resumed fragment as well, so a paused instance ignores
        // every event, not just the button one.
        if (isVisible == true) {
            super.onEvent(map)
            // Performs the same navigation as the btn_modify_pound click, for the in-list
            // "REVISE_POUND" button that getData adds in spell mode.
            if (map["event"] == "columnButton") {
                val wayBillH5 =
                    WayBillH5()
                wayBillH5.noticeType = "rec"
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

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
    }

    /**
     * 不是拼车，就拿单个磅单，否则按分运单拿磅单列表
     */
    private fun getData() {
        rxLifeScope.launch({
            poundDetailMapList.clear()
            if (!isSpell) {
                val poundDetailMap = getPoundDetails()
                // Waybill values are put after the pound values, so on a shared key the waybill
                // value wins.
                poundDetailMap.putAll(waybillDetailMap)
                poundDetailMapList.add(poundDetailMap)
            } else {
                poundDetailMapList = getSpellPoundDetails() as MutableList<HashMap<String, Any?>>
                // 把 分运单 的属性合并到 每个分运单的 磅单中
                val subTransBills = waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>
                // Pairs records by position, so the n-th returned pound record is assumed to
                // belong to the n-th entry of subTransBills, and sub-waybill values overwrite
                // pound values on equal keys.
                poundDetailMapList.forEachIndexed { index, map ->
                    map.putAll(subTransBills[index])
                }
            }
            // 拿模版
            val fromData = getTemplate()
            // One template list is parsed per request and shared by all records, so changes to a
            // Template object made while handling the first record are seen by the later ones.
            val templateList: MutableList<Template> = Gson().fromJson(fromData.modelString, object : TypeToken<List<Template>>() {}.type)
            val showTemplateList = ArrayList<Template>()
            // 根据单据数据给模版每个字段赋值默认值
            poundDetailMapList.forEach { poundDetailMap ->
                run {
                    val iterator = templateList.iterator()
                    while (iterator.hasNext()) {
                        val template = iterator.next()
                        // FH_POUND 模版不显示
                        if (template.type == "FH_POUND") {
                            // The removal changes the shared list itself, so FH_POUND entries are
                            // dropped while handling the first record and never reached again.
                            iterator.remove()
                        } else {
                            // This rewrites the shared template's title, so a blank or placeholder
                            // title becomes "收货磅单数据" for every following record too.
                            if (template.title.isNullOrEmpty() || template.title == "请输入标题") {
                                template.title = "收货磅单数据"
                            }
                            val recipientOfflineOrderCode = poundDetailMap["recipientOfflineOrderCode"]?.toString() ?: ""
                            var showTitle = template.title
                            if (recipientOfflineOrderCode.isNotEmpty()) {
                                // The suffix goes on a per-record title, so the shared Template
                                // objects keep their base title. This check
                                // keeps "(大宗)" from being appended twice.
                                if (template.title?.contains("(大宗)") == false) {
                                    showTitle = template.title + "(大宗)"
                                }
                            }
                            // Fields are copied per record so that the defaults of one record do
                            // not overwrite another's. The result is a MutableList so that a
                            // button field can be appended later.
                            val fieldList = template.fields?.map { field -> field.copy() } as MutableList<Fields>
                            fieldList.forEach { field ->
                                // 把校验规则去掉，仅做展示作用
                                field.rules = null
                                field.showHint = false
                                // 单据详情全不能编辑
                                field.enableEdit = "ALL_DISABLE"
                                // Images hold a relative path. For example, a value "a/b.jpg"
                                // becomes Url.OSS_URL + "a/b.jpg", while an empty value stays
                                // empty and showNoPicture is set.
                                if (field.fieldType == "image") {
                                    field.defaultValue = poundDetailMap[field.fieldName]?.toString() ?: ""
                                    field.showNoPicture = true
                                    if (field.defaultValue.isNullOrEmpty()) {
                                    } else {
                                        field.defaultValue = Url.OSS_URL + field.defaultValue
                                    }
                                } else {
                                    setDefaultValue(field, poundDetailMap)
                                }
                            }
                            val showTemplate = Template()
                            showTemplate.title = showTitle
                            showTemplate.fields = fieldList
                            showTemplateList.add(showTemplate)
                        }
                    }
                    // 销售且磅单来源是司机时，展示 修改磅单
                    val tradeFormType = waybillDetailMap["noticeType"]?.toString() ?: ""
                    // Checked once per record after all its templates are built, so in spell mode
                    // the button field goes into the last display template of that record.
                    if (isIncludeModifyPoundButton && BusinessHelper.isSell(tradeFormType)) {
                        val pundSource = poundDetailMap["recipientPoundSource"]?.toString() ?: ""
                        if (pundSource == "DRIVER") {
                            if (isSpell) {
                                val fields = Fields()
                                fields.fieldType = "columnButton"
                                val columnButton = ColumnButtons()
                                columnButton.btnKey = "REVISE_POUND"
                                columnButton.btnName = "修改磅单"
                                fields.columnButtonList = arrayListOf(columnButton)
                                showTemplateList[showTemplateList.lastIndex].fields?.add(fields)
                            } else {
                                // Outside spell mode there is only one record, so showing the
                                // shared bottom button once is enough.
                                view!!.findViewById<QMUIRoundButton>(R.id.btn_modify_pound).visibility = View.VISIBLE
                            }
                        }
                    }
                    // 调拨为调出且磅单来源是司机时，展示 修改磅单
                    if (isIncludeModifyPoundButton && BusinessHelper.isAllocate(tradeFormType)) {
                        // Issues one request per record, always with the main transBillNo, and the
                        // button is offered only when the response's allocateType equals "OUT".
                        val allocate = getAllocateType()
                        if (allocate["allocateType"] == "OUT") {
                            val pundSource = poundDetailMap["recipientPoundSource"]?.toString() ?: ""
                            if (pundSource == "DRIVER") {
                                if (isSpell) {
                                    val fields = Fields()
                                    fields.fieldType = "columnButton"
                                    val columnButton = ColumnButtons()
                                    columnButton.btnKey = "REVISE_POUND"
                                    columnButton.btnName = "修改磅单"
                                    fields.columnButtonList = arrayListOf(columnButton)
                                    showTemplateList[showTemplateList.lastIndex].fields?.add(fields)
                                } else {
                                    view!!.findViewById<QMUIRoundButton>(R.id.btn_modify_pound).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
            // Runs only after every record has been processed, so the adapter receives the full
            // list in one call.
            adapter.setList(showTemplateList)
        }, {
            // Any failure in the block, whether a network call or a cast, ends the whole load with
            // a toast, and the list keeps its previous contents.
            ToastUtil.showLong(it.getMsgDesc())
        }, {
        }, {
            // The refresh view can be gone by the time loading ends, and isAdded is tested first
            // because requireActivity throws on a detached fragment.
            if (isAdded && !requireActivity().isFinishing) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(100)
            }
        })
    }

    /**
     * 获取收货磅单（非拼车）
     */
    private suspend fun getPoundDetails(): HashMap<String, Any?> = RxBaseHttp.postJson("/api/wap/driver/pound/getPound")
        .add("transBillNo", waybillDetailMap["transBillNo"])
        .toParser(object : BaseResponseParser<HashMap<String, Any?>>() {})
        .await()

    /**
     * 获取收货磅单（拼车）
     */
    private suspend fun getSpellPoundDetails(): List<HashMap<String, Any?>> {
        // Sends the transBillNo of every sub-waybill in its list order, which is the order the
        // merge in getData relies on when pairing records.
        val subTransBills = waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>
        val transBillNoList = subTransBills.map { it["transBillNo"] }
        return RxBaseHttp.postJson("/api/wap/driver/pound/getListPound")
            .add("transBillNos", transBillNoList)
            .toParser(object : BaseResponseParser<List<HashMap<String, Any?>>>() {})
            .await()
    }

    /**
     * 收货磅单需要根据磅单模板来展示每个模板字段的值
     */
    private suspend fun getTemplate(): FromData {
        // Stay null when noticeType is neither purchase, sell nor allocate, and the request is
        // then sent with all three values null.
        var sourceSocialCode: Any? = null
        var functionKey: String? = null
        var key1: Any? = null
        val tradeFormType = waybillDetailMap["noticeType"]?.toString() ?: ""
        if (BusinessHelper.isPurchase(tradeFormType)) {
            key1 = waybillDetailMap["recipientMaterialCode"]
            sourceSocialCode = waybillDetailMap["recipientCorpSocialCreditCode"]
            functionKey = "poundDetailForConsumeWebPurchase"
        } else if (BusinessHelper.isSell(tradeFormType)) {
            // A networked sell waybill is looked up like a purchase, using the recipient's
            // material code, the recipient's credit code and the purchase function key. A
            // non-networked sell waybill uses the consigner's values and the sell key instead.
            if (isOtherPart()) {
                key1 = waybillDetailMap["recipientMaterialCode"]
                sourceSocialCode = waybillDetailMap["recipientCorpSocialCreditCode"]
                functionKey = "poundDetailForConsumeWebPurchase"
            } else {
                key1 = waybillDetailMap["consignerMaterialCode"]
                sourceSocialCode = waybillDetailMap["consignerCorpSocialCreditCode"]
                functionKey = "poundDetailForConsumeWebSell"
            }
        } else if (BusinessHelper.isAllocate(tradeFormType)) {
            key1 = waybillDetailMap["consignerMaterialCode"]
            // Unlike the other branches, allocation takes the credit code from the generic
            // "sourceSocialCode" key rather than a consigner or recipient key.
            sourceSocialCode = waybillDetailMap["sourceSocialCode"]
            functionKey = "poundDetailForConsumeWebAllocate"
        }
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", sourceSocialCode)
            .add("functionKey", functionKey)
            .add("key1", key1)
            .toParser(object : BaseResponseParser<FromData>() {})
            .await()
    }

    /**
     * 拿调拨类型，调拨出还是调拨入
     */
    private suspend fun getAllocateType(): HashMap<String, Any?> = RxBaseHttp.postJson("/api/wap/driver/transbill/getAllocateType")
        .add("transBillNo", waybillDetailMap["transBillNo"])
        .toParser(object : BaseResponseParser<HashMap<String, Any?>>() {})
        .await()

    /**
     * 是否是联网方（联网且为销售）
     */
    private fun isOtherPart() = if (waybillDetailMap["connectivity"] is Boolean) {
        if (waybillDetailMap["connectivity"] == true) {
            if (BusinessHelper.isSell(waybillDetailMap["noticeType"]?.toString() ?: "")) {
                true
            } else {
                false
            }
        } else {
            false
        }
    } else {
        false
    }

    private fun addHeaderView() {
        // Inflated against the RecyclerView for its layout params but not attached to it; the
        // adapter adds it as a list header at the end of this method.
        headerView = layoutInflater.inflate(R.layout.view_header_pound_details, view?.findViewById<ViewGroup>(R.id.recyclerview), false)
        val tradeFormType = waybillDetailMap["noticeType"]?.toString() ?: ""
        val recipientMaterialLabel = waybillDetailMap["recipientMaterialLabel"]?.toString() ?: ""
        val recipientMaterialCode = waybillDetailMap["recipientMaterialCode"]?.toString() ?: ""
        if (BusinessHelper.isPurchase(tradeFormType)) {
            // The material row stays hidden unless the waybill is a purchase and both the material
            // label and the material code are non-empty.
            if (recipientMaterialLabel.isNotEmpty() && recipientMaterialCode.isNotEmpty()) {
                headerView.findViewById<RelativeLayout>(R.id.rl_material).visibility = View.VISIBLE
                headerView.findViewById<TextView>(R.id.tv_material_name).text = recipientMaterialLabel
                headerView.findViewById<TextView>(R.id.tv_material_code).text = recipientMaterialCode
            }
        }
        headerView.findViewById<TextView>(R.id.tv_driver_name).text = waybillDetailMap["driverName"]?.toString() ?: ""
        headerView.findViewById<TextView>(R.id.tv_car_no).text = waybillDetailMap["carNo"]?.toString() ?: ""
        headerView.findViewById<TextView>(R.id.tv_preload).text = waybillDetailMap["preLoadWeight"]?.toString() ?: ""
        adapter.addHeaderView(headerView)
    }

    /**
     * Both hooks return null, since this fragment builds its data itself in getData from intent
     * extras and its own requests.
     */
    override fun getDataMap(): HashMap<String, Any?>? = null

    override fun getSocialCreditCode(): String? = null
}
