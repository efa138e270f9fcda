/*
 * Shows one waybill's details, read-only, with buttons for every action the server allows on it.
 * The Waybill comes from the host activity's intent. getData fetches the detail map and a field
 * template, flattens nested objects into one map, turns every template field into a filled,
 * uneditable value, and hands the list to the adapter. The server's button keys pick header column
 * buttons for the consigner and recipient sides and a bottom button bar. Taps route through
 * columnButtonClick and bottomButtonClick to activities, H5 pages, dialogs or requests. The party
 * getters derive codes and tags from the waybill's dz* fields. A polling coroutine and EventBus
 * events call getData again, and getData must finish before anything reads waybillDetailMap or
 * businessType.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.yesdk.ad.RewardVideoAd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.LogUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.common.util.CityUtils
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.activity.CheckPointActivity
import com.evbetor.driver.mvp.ui.activity.CustomInfoActivity
import com.evbetor.driver.mvp.ui.activity.RepeatCheckActivity
import com.evbetor.driver.mvp.ui.activity.SignGpsActivity
import com.evbetor.driver.mvp.ui.activity.UploadMultipleImageActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.dialog.QRCodeWaybillDialog
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryMapActivity
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryPayActivity
import com.evbetor.driver.mvp.ui.waybill.activity.DzPaymentActivity
import com.evbetor.driver.mvp.ui.waybill.activity.ManualPaymentActivity
import com.evbetor.driver.mvp.ui.waybill.activity.PoundDetailsActivity
import com.evbetor.driver.mvp.ui.waybill.activity.QueueListActivity
import com.evbetor.driver.mvp.ui.waybill.activity.ReserveSuccessActivity
import com.evbetor.driver.mvp.ui.waybill.activity.SettlementListActivity
import com.evbetor.driver.mvp.ui.waybill.activity.UnloadPointActivity
import com.evbetor.driver.mvp.ui.waybill.dialog.CallNumberDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_waybill_details_tab_common.*
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp

// innerTag (the bill type) of a party named at the sub-combine (valet), combined or plain
// corporation tier.
private const val VALET_INNER_TAG = "VALET"
/**
 * Returned by the inner tag getters when the combined corporation name is the first non-empty dz
 * name, and as their last fallback.
 */
private const val COMB_DZ_CORPORATION = "COMB_DZ_CORPORATION"
/**
 * Returned by the inner tag getters only when the plain corporation name is the first non-empty dz
 * name of that side.
 */
private const val DZ_CORPORATION = "DZ_CORPORATION"

/**
 * Supplies BaseTemplateFragment with the flattened detail map (getDataMap) and the acting party's
 * code (getSocialCreditCode). The adapter, recyclerview and refreshlayout used throughout come
 * from the base class and the synthetic layout import.
 */
class WaybillDetailsFragment : BaseTemplateFragment() {

    /**
     * adShow plays this only when isLoaded is also true.
     */
    private var ad: RewardVideoAd? = null

    /**
     * Set once in initViewAndData from the "waybill" intent extra. Its transBillNo is the key of
     * every request this fragment sends.
     */
    lateinit var waybill: Waybill
    /**
     * 上次轮询得到的运单状态时间
     */
    private var waybillStatusTime: String? = null
    /**
     * Assigned at the start of each getData coroutine and then flattened in place. Reading it
     * before the first load finishes throws, because it is lateinit. The same instance goes to the
     * base class and, as an extra, to pound screens.
     */
    private lateinit var waybillDetailMap: HashMap<String, Any?>

    /**
     * Taken from the detail map's noticeType, or "" when that is missing. With "" every
     * isPurchase/isSell/isAllocate check fails, and the party helpers fall to their empty or else
     * branches.
     */
    lateinit var businessType: String

    lateinit var queuingInfoDialog: THDialog

    /**
     * 作废原因header View
     */
    private var cancelHeaderView: View? = null
    /**
     * Inflated once by addHeaderView. For non-spell waybills getData writes the preload weight
     * into it on every reload.
     */
    private lateinit var headerView: View
    /**
     * Reset on every getData and set when the server keys include UPLOAD_OR_EDIT_POUND. Passed to
     * PoundDetailsActivity from VIEW_POUND.
     */
    private var isIncludeModifyPoundButton: Boolean = false
    /**
     * adShow plays the ad only while this is true and ad is non-null.
     */
    private var isLoaded: Boolean = false
    /**
     * Counts queuingInfo calls for the whole life of the fragment, not within a time window. The
     * fifth call opens CallNumberDialog and resets the count to 0.
     */
    private var queuingInfoClickCount: Int = 0
    /**
     * Rebuilt on each getData from the template JSON, then extended with custom-field, spell and
     * extension templates before it reaches the adapter.
     */
    private var templateList:MutableList<Template>? = null

    // Tracks whether the fragment is currently resumed
    private var isVisible: Boolean? = false

    /**
     * The three lists are catalogs filled on first use by getBtnFhEnum, getBtnShEnum and
     * getBtnBottomEnum, and then reused on every reload.
     */
    private var fhButtonEnumList = mutableListOf<ColumnButtons>() // 发货按钮实体列表
    private var shButtonEnumList = mutableListOf<ColumnButtons>() // 收货按钮实体列表
    private var bottomButtonEnumList = mutableListOf<ColumnButtons>() // 底部按钮的实体列表

    /**
     * The order matters. waybill must be read before addHeaderView, which prints its number. The
     * header must exist before getData, which writes into headerView. Polling starts last.
     */
    override fun initViewAndData() {
        super.initViewAndData()

        // The !! throws a NullPointerException if the activity was started without a "waybill"
        // extra.
        waybill = this.requireActivity().intent.getParcelableExtra("waybill")!!

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = adapter

        // Load-more is off, so pull-to-refresh, which calls getData again, is the only refresh
        // gesture.
        refreshlayout.setEnableLoadMore(false)

        addHeaderView()

        getData()

        // Starts polling at once, but the first status request waits 8 seconds.
        repeatWaybillStatus()

    }

    override fun onPause() {
        super.onPause()
        // onEvent(HashMap) ignores events while this is false, so column button events only act on
        // the resumed fragment.
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
    }

    override fun initClick() {
        super.initClick()

        // reserveUnload reads this button's label to choose between loading and unloading, so the
        // label getData sets is what decides the request.
        btn_reserve.setOnClickListener {
            reserveUnload()
        }

        refreshlayout.setOnRefreshListener {
            getData()
        }
    }

    /**
     * Returns the live map, not a copy, so the base class sees every key that getData merged in.
     */
    override fun getDataMap(): HashMap<String, Any?> {
        return waybillDetailMap
    }

    /**
     * Picks the side the driver acts for. Purchase uses the recipient's code, and sell or allocate
     * use the consigner's. Any other type, including "" before the first load, returns "". For
     * example, noticeType PURCHASE returns recipientCorpSocialCreditCode.
     */
    override fun getSocialCreditCode(): String {
        return if (BusinessHelper.isPurchase(businessType))
            recipientCorpSocialCreditCode
        else if (BusinessHelper.isSell(businessType)
            || BusinessHelper.isAllocate(businessType)
        )
            consignerCorpSocialCreditCode
        else
            ""
    }

    /**
     * Loads the detail map and templates, then rebuilds templateList, the button lists and the
     * reserve button. Errors are shown in a tip dialog, and refresh always finishes.
     */
    private fun getData() {
        // rxLifeScope.launch takes the body, an error handler, a start handler (empty here) and a
        // finally block (the trailing lambda), and is bound to the fragment's lifecycle.
        rxLifeScope.launch({
            // Replacing the map on each load means stale keys from the previous load don't survive
            // a refresh.
            waybillDetailMap = getWaybillDetailsMap()
            // Copies each nested value object's keys to the top level so template fields can look
            // them up by plain name. A later object overwrites an earlier one on a shared key, so
            // transBillSettleVo wins over driverInfoVo. If any of these objects is absent, the
            // cast of null to HashMap throws and the error dialog is shown.
            waybillDetailMap.putAll(waybillDetailMap["driverInfoVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["carInfoVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["carrierVO"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["consignerComnpanyVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["recipientCompanyVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["transBillExtendVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["transBillSettleVo"] as HashMap<String, Any?>)
            // businessType must be set here, before getTemplate, getCustomBtn and the prefix rules
            // below, which all branch on it.
            businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
            // Only the normal header layout holds tv_preload. A preLoadWeight of 30 shows "预载30吨",
            // and a missing key prints "null" between the two words.
            if (!isSpell()) {
                headerView.findViewById<TextView>(R.id.tv_preload).text = "预载${waybillDetailMap["preLoadWeight"]}吨"
            }
            val templateFromData = getTemplate()
            var otherPartTemplateList: MutableList<Template>? = null
            // Interconnected waybills also load the other party's template, whose fields end up in
            // an "扩展字段" section at the end of the list.
            if (isInterconnection){
                val otherTemplateFromData = getOtherPartTemplate()
                otherPartTemplateList = Gson().fromJson<MutableList<Template>>(otherTemplateFromData.modelString, object : TypeToken<MutableList<Template>>() {}.type)
                // Applies the same okey/gkey/tkey prefix rule as the own template. The duplicate
                // check below then compares names in the same prefixed form. For example, on a
                // purchase "okey1" becomes "rokey1", and on a sell or allocate it becomes
                // "cokey1".
                otherPartTemplateList?.forEach { template ->
                    template.fields!!.forEach { fields ->
                        if (fields.fieldName!!.contains("okey") || fields.fieldName!!.contains("gkey")
                                || fields.fieldName!!.contains("tkey")
                        ) {
                            if (BusinessHelper.isPurchase(businessType)) {
                                fields.fieldName = "r" + fields.fieldName
                            } else if (BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType)) {
                                fields.fieldName = "c" + fields.fieldName
                            }
                        }
                    }
                }
            }
            templateList = Gson().fromJson<MutableList<Template>>(templateFromData.modelString, object : TypeToken<MutableList<Template>>() {}.type)
            val btnFhList = ArrayList<ColumnButtons>()
            val btnShList = ArrayList<ColumnButtons>()
            val btnBottomList = ArrayList<ColumnButtons>()
            // Both the button holder and its nbutton list may be missing. A null list means no
            // column or bottom buttons come from server keys.
            val nButtonsDto = waybillDetailMap["nButtonsDto"] as HashMap<*, *>?
            val btnStringList: MutableList<String>? = nButtonsDto?.get("nbutton") as MutableList<String>?
            isIncludeModifyPoundButton = false// 是否包含 编辑磅数按钮

            // "ANY_KEY" asks for a second, comma-separated key list from getCustomBtn that extends
            // or adds to the server keys.
            if (btnStringList?.contains("ANY_KEY") == true) {
                val customBtn = getCustomBtn()
                if (customBtn.isNotEmpty()){
                    val customBtnStrList = customBtn.split(",")
                    for (btnString in customBtnStrList) {
                        // An entry of the form key@CF#name becomes a bottom button with type "CF".
                        // For example, "settleInfo@CF#结算" gives btnKey settleInfo and label 结算.
                        // Entries with @ and # but another middle part are dropped.
                        if (btnString.contains("@") && btnString.contains("#")){
                            val buttons = ColumnButtons()
                            val btnList1 = btnString.split("@")
                            val btnList2 = btnList1[1].split("#")
                            if (btnList2[0] == "CF"){
                                buttons.btnKey = btnList1[0]
                                buttons.btnName = btnList2[1]
                                buttons.type = "CF"

                                btnBottomList.add(buttons)
                            }
                        }else{
                            // Plain entries join the server keys, so the catalog matching below
                            // treats them like any server key. The CF buttons added above come
                            // first in the bottom bar.
                            btnStringList.add(btnString)
                        }
                    }
                }
            }

            if (btnStringList != null) {
                // Each key is looked up in all three catalogs and at most its first match in each
                // is added. Keys found in no catalog are ignored, and list order follows the
                // server's key order.
                for (btn in btnStringList) {
                    if (btn == "UPLOAD_OR_EDIT_POUND") {
                        isIncludeModifyPoundButton = true
                    }
                    getBtnFhEnum().firstOrNull {
                        it.btnKey == btn
                    }?.let { btnFhList.add(it) }
                    getBtnShEnum().firstOrNull {
                        it.btnKey == btn
                    }?.let { btnShList.add(it) }
                    getBtnBottomEnum().firstOrNull {
                        it.btnKey == btn
                    }?.let { btnBottomList.add(it) }
                }
            }

            val cancelStatus = waybillDetailMap["cancelStatus"]?.toString() ?: ""
            // Any of the three cancel states adds the cancel-reason header. addCancelHeaderView
            // adds it only once per fragment, even across reloads.
            when (cancelStatus) {
                "FH_CANCEL", "SH_CANCEL", "CANCEL" -> {// "已取消"
                    addCancelHeaderView()
                }
            }


            // 创建自定义字段实体类
            val filesCustomList = ArrayList<Fields>()
            // This pass edits templates in place. It drops the timeline, adds column button rows
            // and makes fields read-only. It also moves custom fields into filesCustomList and
            // removes other-party fields that the own template already has.
            templateList!!.let { list: MutableList<Template> ->
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val template = iterator.next()
                    // Kept but untouched here. The spell block below fills PD_DD from the
                    // sub-bills' data instead of the main map.
                    if (template.type == "PD_DD") {// 配单记录 暂不显示配单数据
                        continue
                    }
                    if (template.type == "CARRIER_STATUS_TIMELINE") {// 时间轴 去掉
                        iterator.remove()
                        continue
                    }
                    // The copy of the first field is only a carrier row. The adapter renders it by
                    // its "columnButton" type, and taps come back through onEvent with an index
                    // into its columnButtonList. The template must have at least one field.
                    if (template.title == "发货方信息" && btnFhList.isNotEmpty()) {
                        val filesColumnButton = template.fields!![0].copy()
                        filesColumnButton.fieldType = "columnButton"
                        filesColumnButton.columnButtonList = btnFhList
                        template.fields!!.add(filesColumnButton)
                    }
                    if (template.title == "收货方信息" && btnShList.isNotEmpty()) {
                        val filesColumnButton = template.fields!![0].copy()
                        filesColumnButton.fieldType = "columnButton"
                        filesColumnButton.columnButtonList = btnShList
                        template.fields!!.add(filesColumnButton)
                    }
                    // The prefix applied here is what keeps the rename from running twice on the
                    // same field object.
                    val filesIterator = template.fields!!.iterator()
                    filesIterator.let { filesIt ->
                        while (filesIt.hasNext()) {
                            val next = filesIt.next()
                            if (next.fieldName!!.contains("okey") || next.fieldName!!.contains("gkey")
                                    || next.fieldName!!.contains("tkey")
                            ) {
                                if (BusinessHelper.isPurchase(businessType)) {
                                    next.fieldName = "r" + next.fieldName
                                } else if (BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType)) {
                                    next.fieldName = "c" + next.fieldName
                                }
                            }
                            // No rules, ALL_DISABLE and no hint make the field display-only.
                            // Images show a no-picture placeholder state, and every other field
                            // gets its value through setDefaultValue.
                            next.rules = null
                            next.enableEdit = "ALL_DISABLE"
                            next.showHint = false
                            if (next.fieldType == "image") {
                                next.showNoPicture = true
                            } else {
                                setDefaultValue(next)
                            }
                            // A custom field without a parent becomes a top-level custom field. A
                            // child attaches to every earlier top-level field whose
                            // fieldCustomTitle matches its parentFieldName. A child listed before
                            // its parent matches nothing and is lost. Either way the field leaves
                            // this template and is shown only in the per-row templates built
                            // below.
                            if (next.fieldOrigin == "customField") {// 自定义字段
                                if (next.parentFieldName.isNullOrEmpty()){
                                    filesCustomList.add(next)
                                }else{
                                    for (fields in filesCustomList) {
                                        if (next.parentFieldName == fields.fieldCustomTitle){
                                            if (fields.children == null) fields.children = ArrayList()
                                            fields.children!!.add(next)
                                        }
                                    }
                                }
                                filesIt.remove()
                            }else{
                                // Removes, from every other-party template, all custom fields and
                                // any field with the same prefixed name as this own field. The
                                // extension section therefore keeps only fields the own template
                                // lacks.
                                otherPartTemplateList?.forEach { tem->
                                    tem.fields!!.apply {
                                        val filesIterator = iterator()
                                        while (filesIterator.hasNext()) {
                                            val fields = filesIterator.next()
                                            if (fields.fieldOrigin == "customField" || next.fieldName == fields.fieldName) {
                                                filesIterator.remove()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 插入自定义字段
            if (filesCustomList.isNotEmpty()) {
                // 获取子模板数据
                val subsetList = getSubsetData()

                // Builds one untitled template per sub-table row and fills the custom fields from
                // that row rather than from the detail map.
                subsetList.forEach { data ->
                    val filesTemplate = Template()
                    filesTemplate.fields = ArrayList()
                    filesCustomList.forEach forEachFilesCustom@{ fileCustom ->
                        if (fileCustom.children.isNullOrEmpty()){
                            val fieldsCopy = fileCustom.copy()
                            setDefaultValue(fieldsCopy, data)
                            filesTemplate.fields!!.add(fieldsCopy)
                        }else{
                            val key = fileCustom.fieldName!!
                            // A missing key turns into the string "null". JSONTokener reads that
                            // as JSONObject.NULL, which is neither a JSONObject nor a JSONArray,
                            // so the field adds nothing for this row.
                            val value = data[key].toString()
                            val anyValue = JSONTokener(value).nextValue()

                            // A JSON object gives one set of child copies. A JSON array gives one
                            // set per element, so an array of 2 objects under a parent with 3
                            // children adds 6 fields.
                            if (anyValue is JSONObject){
                                val childList:HashMap<String, Any?> = Gson().fromJson(value, object : TypeToken<HashMap<String, Any?>>() {}.type)
                                fileCustom.children?.forEach { fileCustomChild ->
                                    val fieldsCopy = fileCustomChild.copy()
                                    setDefaultValue(fieldsCopy, childList)
                                    filesTemplate.fields!!.add(fieldsCopy)
                                }
                            }else if(anyValue is JSONArray){
                                val childList:List<HashMap<String, Any?>> = Gson().fromJson(value, object : TypeToken<List<HashMap<String, Any?>>>() {}.type)
                                childList.forEach { childData ->
                                    fileCustom.children?.forEach { fileCustomChild ->
                                        val fieldsCopy = fileCustomChild.copy()
                                        setDefaultValue(fieldsCopy, childData)
                                        filesTemplate.fields!!.add(fieldsCopy)
                                    }
                                }
                            }
                        }
                    }
                    // Inserting at index 0 puts the rows above all other templates in reverse
                    // order. Rows A then B end with B's template first.
                    templateList?.add(0, filesTemplate)
                }
            }

            // Spell bills show one PD_DD block per sub-bill. The first sub-bill fills the PD_DD
            // template itself, and each later one gets a copy inserted right after it.
            if (isSpell()){// 拼单 templateData 复制上一个模块
                for (i in 0 until  templateList!!.size){
                    val template = templateList!![i]
                    if (template.type == "PD_DD") {// 配单记录
                        // Each sub-bill is flattened like the main map, so its fields are filled
                        // from that sub-bill's own keys.
                        val subTransBills: MutableList<HashMap<String, Any?>> = waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>
                        subTransBills.forEachIndexed { index, subTransBill ->
                            subTransBill.putAll(subTransBill["driverInfoVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["carInfoVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["carrierVO"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["consignerComnpanyVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["recipientCompanyVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["transBillExtendVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["transBillSettleVo"] as HashMap<String, Any?>)
                            // Index 0 edits the template's fields in place and renames them there.
                            // Later indices copy the already renamed fields, which is why the
                            // rename is limited to index 0: it stops a second "r" or "c" prefix.
                            val fieldsList = if (index == 0){
                                template.fields
                            }else{
                                template.fields?.map { it.copy() }
                            }
                            fieldsList?.forEach { next ->
                                if (index == 0 && (next.fieldName!!.contains("okey") || next.fieldName!!.contains("gkey")
                                        || next.fieldName!!.contains("tkey"))
                                ) {
                                    if (BusinessHelper.isPurchase(businessType)) {
                                        next.fieldName = "r" + next.fieldName
                                    } else if (BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType)) {
                                        next.fieldName = "c" + next.fieldName
                                    }
                                }
                                next.rules = null
                                next.enableEdit = "ALL_DISABLE"
                                next.showHint = false
                                if (next.fieldType == "image") {
                                    next.showNoPicture = true
                                } else {
                                    setDefaultValue(next, subTransBill)
                                }
                            }
                            // Inserting at i+index keeps the sub-bills in order. Three sub-bills
                            // give the PD_DD template at i and copies at i+1 and i+2.
                            if (index != 0){
                                val itemTemplate = Template()
                                itemTemplate.fields = fieldsList as MutableList<Fields>?
                                templateList!!.add(i+index, itemTemplate)
                            }
                        }
                        // Only the first PD_DD template is expanded. The break also stops the loop
                        // before it walks the templates just inserted.
                        break
                    }
                }
            }

            // Whatever the duplicate pass left of the other party's fields is collected, read-only
            // and filled from the main map, into one section appended last.
            if (otherPartTemplateList?.isNotEmpty() == true) {
                // 添加扩展字段
                val extendEndNode = Template()
                extendEndNode.fields = ArrayList()
                extendEndNode.title = "扩展字段"
                otherPartTemplateList.forEach { templateItem ->
                    templateItem.fields?.forEach { next ->
                        next.rules = null
                        next.enableEdit = "ALL_DISABLE"
                        next.showHint = false
                        if (next.fieldType == "image") {
                            next.showNoPicture = true
                        } else {
                            setDefaultValue(next)
                        }
                        extendEndNode.fields!!.add(next)
                    }
                }
                templateList?.add(extendEndNode)
            }
            showBottomBtn(btnBottomList)
            adapter.setList(templateList)
            // Offline bills stop here, so the reserve button keeps whatever visibility it already
            // had.
            if (waybill.offlineBill) return@launch
            val btnReserve = getReserveButton()

            // Loading wins when SUB_LOAD is true. A SUB_LOAD that is present but false falls
            // through to the unloading check. The label set here is later read back by
            // isReserveLoad. A non-boolean value makes the cast throw and shows the error dialog.
            if (!btnReserve.isNullOrEmpty() && btnReserve.containsKey("SUB_LOAD") && btnReserve["SUB_LOAD"] as Boolean) {
                view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).visibility = View.VISIBLE
                view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).text = "预约装货"
            } else if (!btnReserve.isNullOrEmpty() && btnReserve.containsKey("SUB_UNLOAD")) {
                if (btnReserve["SUB_UNLOAD"] as Boolean) {
                    view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).visibility = View.VISIBLE
                    view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).text = "预约卸货"
                } else {
                    view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).visibility = View.GONE
                }
            } else {
                view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve).visibility = View.GONE
            }
        }, { showTipInfoDialog(it.msgDesc) }, {}) {
            // Runs after success or failure. The isAdded and isFinishing guard stops the spinner
            // call from reaching a detached fragment. finishRefresh(100) closes the spinner after
            // 100 ms.
            if (isAdded && !requireActivity().isFinishing) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(100)
            }
        }
    }

    /**
     * Dispatches on type alone. 1 runs the queue situation request, 2 opens QueueListActivity for
     * the given party, and 3 opens the electronic pound page. Any other value does nothing.
     */
    private fun loadRewardVideo(type: Int, adId: String, socialCreditCode: String, innerTag: String) {
                    when (type) {
                        1 -> {
                            //排队情况
                            queuingInfo(socialCreditCode, innerTag)
                        }

                        2 -> {
                            //排队列表
                            val intent = Intent(mActivity, QueueListActivity::class.java)
                            intent.putExtra("socialCreditCode", socialCreditCode)
                            intent.putExtra("innerTag", innerTag)
                            intent.putExtra("transBillNo", waybill.transBillNo)
                            startActivity(intent)
                        }

                        3 -> {
                            electronPound()
                        }

                    }
    }
    /**
     * Plays the ad only when both the loaded flag and the ad object are set, and otherwise just
     * logs.
     */
    private fun adShow(){
        if(isLoaded && ad!=null) {
            //广告已加载，播放广告
            ad?.show()
        }else{
            LogUtil.e(TAG, "广告未加载，无法展示")
        }

    }
    /**
     * Handles the header column buttons. Each SH_ key acts for the recipient side and each FH_ key
     * for the consigner side, using that side's code, tag and name.
     */
    private fun columnButtonClick(columnButtons: ColumnButtons) {
        when (columnButtons.btnKey) {

            "SH_PAY_ANYTIME", "FH_PAY_ANYTIME" -> {
                paymentForRecipientAndConsigner(columnButtons)
            }

            "SH_PAY_MANUAL", "FH_PAY_MANUAL" -> {
                val intent = Intent(mActivity, ManualPaymentActivity::class.java)
                intent.putExtra("carNo", waybill.carNo)
                intent.putExtra(
                    "clientId",
                    if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    }
                )
                intent.putExtra(
                    "innerTag", if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
                intent.putExtra(
                    "goodsNo", waybill.transBillNo + "| |" + columnButtons.btnKey +
                            "|" + if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    } + "|"  + if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
                intent.putExtra(
                    "companyName",
                    if (columnButtons.btnKey == "SH_PAY_MANUAL") {
                        recipientCompanyName
                    } else {
                        consignerCompanyName
                    }
                )
                startActivity(intent)

            }
            "SH_QUEUE_LIST", "FH_QUEUE_LIST" -> {

                // Type 2 opens the queue list for the pressed side. The three queue keys below all
                // use type 1, which runs queuingInfo.
                loadRewardVideo(
                    2, "0000000748",
                    if (columnButtons.btnKey == "SH_QUEUE_LIST") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_QUEUE_LIST") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )


            }
            "SH_QUEUE_SITUATION", "FH_QUEUE_SITUATION" -> {
                //排队情况
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_QUEUE_SITUATION") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_QUEUE_SITUATION") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
            }
            "SH_MY_QUEUE", "FH_MY_QUEUE" -> {
                //排队情况
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_MY_QUEUE") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_MY_QUEUE") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )
            }

            "SH_INNER_QUEUE", "FH_INNER_QUEUE" -> {
                loadRewardVideo(
                    1, "0000000748",
                    if (columnButtons.btnKey == "SH_INNER_QUEUE") {
                        recipientCorpSocialCreditCode
                    } else {
                        consignerCorpSocialCreditCode
                    },
                    if (columnButtons.btnKey == "SH_INNER_QUEUE") {
                        recipientInnerTag
                    } else {
                        consignerInnerTag
                    }
                )

            }

            "SH_SIGN_POINTS" -> {
                // The side is fixed by the key. SH uses recipient values and PURCHASE, and FH uses
                // consigner values and SELL, whatever the waybill's own businessType is.
                val intent = Intent(mActivity, CheckPointActivity::class.java)
                intent.putExtra("socialCreditCode", recipientCorpSocialCreditCode)
                intent.putExtra("materialCode", recipientMaterialCode)
                intent.putExtra("businessType", "PURCHASE")
                startActivity(intent)
            }

            "FH_SIGN_POINTS" -> {
                val intent = Intent(mActivity, CheckPointActivity::class.java)
                intent.putExtra("socialCreditCode", consignerCorpSocialCreditCode)
                intent.putExtra("materialCode", consignerMaterialCode)
                intent.putExtra("businessType", "SELL")
                startActivity(intent)
            }
            "FH_SIGN_PICS","SH_SIGN_PICS" ->{
                // Collect the extra actions available on the check page
                var btn = ""
                // The keys the server granted this waybill, both sides whatever key was pressed.
                // Each match appends one comma-separated label, photo labels before re-sign
                // labels. For example, with only FH_SIGN_REPIC and SH_RESIGN granted, btn is
                // "补录照片,重新签到"; with none it stays empty.
                val granted = (waybillDetailMap["nButtonsDto"] as HashMap<*, *>?)?.get("nbutton") as List<*>? ?: emptyList<Any>()
                if ("FH_SIGN_REPIC" in granted) {
                    btn = if (btn.isEmpty()) "补录照片" else "$btn,补录照片"
                }
                if ("SH_SIGN_REPIC" in granted) {
                    btn = if (btn.isEmpty()) "补录照片" else "$btn,补录照片"
                }

                if ("FH_RESIGN" in granted) {
                    btn = if (btn.isEmpty()) "重新签到" else "$btn,重新签到"
                }
                if ("SH_RESIGN" in granted) {
                    btn = if (btn.isEmpty()) "重新签到" else "$btn,重新签到"
                }

                // FH maps to "con" with consigner codes, and SH to "rec" with recipient codes. The
                // btn label list is granted the same way for both keys.
                val wayBillH5 = WayBillH5()
                if (columnButtons.btnKey =="FH_SIGN_PICS") {
                    wayBillH5.noticeType = "con"
                    wayBillH5.materialCode = consignerMaterialCode
                    wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                } else {
                    wayBillH5.noticeType = "rec"
                    wayBillH5.materialCode = recipientMaterialCode
                    wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                }

                wayBillH5.transBillNo = waybill.transBillNo
                wayBillH5.businessType = businessType
                wayBillH5.btn = btn
                val intent = Intent(mActivity, RepeatCheckActivity::class.java)
                intent.putExtra("wayBillH5", wayBillH5)
                startActivity(intent)

            }
        }
    }
    /**
     * Runs showCheckPhotoDialogRequest with the given party under a loading dialog, and shows any
     * error's description in a tip dialog.
     */
    private fun showCheckPhotoDialog(
        socialCreditCode: String,
        materialCode: String,
    ) {
        rxLifeScope.launch(
            {
                showCheckPhotoDialogRequest(socialCreditCode, materialCode)
            },
            {
                showTipInfoDialog(it.getMsgDesc())
            },
            {
                showLoadingDialog(getStringXml(R.string.loading), false)
            },
            {
                hideLoadingDialog()
            }

        )
    }

    /**
     * Handles bottom bar buttons. "CF" buttons come from the custom key list and open a form
     * screen. All other keys are dispatched by btnKey.
     */
    private fun bottomButtonClick(columnButtons: ColumnButtons) {
        if (columnButtons.type == "CF") {
            val cls: Class<*>
            // settleInfo is the one CF key with its own screen. Every other CF key opens the
            // multiple-image upload screen with the key as formCode.
            cls = if (columnButtons.btnKey == "settleInfo") {
                SettlementListActivity::class.java
            } else {
                UploadMultipleImageActivity::class.java
            }
            val intent = Intent(mActivity, cls)
            val wayBillH5 = WayBillH5()
            wayBillH5.formCode = columnButtons.btnKey
            // Interconnected bills send the other party's code, so a purchase sends the
            // consigner's. Other bills send the acting side's code from getSocialCreditCode.
            if (isInterconnection) {
                if (BusinessHelper.isPurchase(businessType)) {
                    wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                } else {
                    wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                }
            } else {
                wayBillH5.socialCreditCode = getSocialCreditCode()
            }
            wayBillH5.btn = columnButtons.btnName
            wayBillH5.innerTag = getInnerTag()
            wayBillH5.transBillNo = waybill.transBillNo
            intent.putExtra("wayBill", waybill)
            intent.putExtra("wayBillH5", wayBillH5)
            startActivity(intent)
        } else {
            // A button without a key does nothing.
            val btnKey = columnButtons.btnKey ?: return
            when (btnKey) {
                "DOWNLOAD_ELECTRON_QA" -> {
                    // Purchase gets the SH type, and sell and allocate get the FH type. Any other
                    // business type leaves null, which StringBuilder appends as the text "null".
                    val type: String? = if (BusinessHelper.isPurchase(businessType)) {
                        "ELECTRON_QA_OMS_SH"
                    } else if (BusinessHelper.isSell(businessType)) {
                        "ELECTRON_QA_OMS_FH"
                    } else if (BusinessHelper.isAllocate(businessType)) {
                        "ELECTRON_QA_OMS_FH"
                    } else {
                        null
                    }
                    // The H5 page gets the access token as a "Bearer " query value along with the
                    // acting party's tag, code and material code.
                    val url = StringBuilder()
                        .append(Url.H5_URL)
                        .append("driver/nElectronTips")
                        .append("?type=").append(type)
                        .append("&innerTag=").append(getInnerTag())
                        .append("&token=").append("Bearer ").append(UserManager.instance.user.access_token)
                        .append("&corpSocialCreditCode=").append(getSocialCreditCode())
                        .append("&transBillNo=").append(waybill.transBillNo)
                        .append("&materialCode=").append(getMaterialCode())
                        .append("&from=driver")
                        .toString()
                    val intent = Intent(mActivity, WebTitleActivity::class.java)
                    intent.putExtra("title", "电子质检单")
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
                "VIEW_POUND" -> {
                    // Passes the whole flattened map and the edit-pound flag, so the pound screen
                    // can offer editing only when the server granted UPLOAD_OR_EDIT_POUND.
                    val intent2 = Intent(mActivity, PoundDetailsActivity::class.java)
                    intent2.putExtra("isSpell", isSpell())
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    intent2.putExtra("isIncludeModifyPoundButton", isIncludeModifyPoundButton)
                    startActivity(intent2)
                }
                "FH_SIGN_PIC" -> {
                    //1 查看已上传签收照片(卖货--发货-签收)
                    showCheckPhotoDialog(consignerCorpSocialCreditCode, consignerMaterialCode)
                }
                "SH_SIGN_PIC" -> {
                    //2 查看已上传签收照片(买货--收货-签收)
                    showCheckPhotoDialog(recipientCorpSocialCreditCode, recipientMaterialCode)
                }
                "BEGIN" -> {
                    //3 开始执行
                    startExecutionAndFinishWaybill("BEGIN")
                }
                "FH_GPS_SIGN", "SH_GPS_SIGN" -> {
                    //4 GPS签收 FH_GPS_SIGN 发货方 SH_GPS_SIGN 收货方
                    val intent4 = Intent(mActivity, SignGpsActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.transBillNo = waybill.transBillNo
                    // The key decides the side, and the carNo extra is read from the detail map,
                    // "" when that is missing.
                    if (btnKey == "SH_GPS_SIGN") {
                        wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                        wayBillH5.materialCode = recipientMaterialCode
                        wayBillH5.noticeType = "rec"
                    } else {
                        wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                        wayBillH5.materialCode = consignerMaterialCode
                        wayBillH5.noticeType = "con"
                    }
                    wayBillH5.businessType = businessType
                    val carNo = waybillDetailMap["carNo"]?.toString() ?: ""
                    wayBillH5.carNo = carNo
                    wayBillH5.innerTag = getInnerTag()
                    intent4.putExtra("wayBillH5", wayBillH5)
                    startActivity(intent4)
                }

                "QR_CODE" -> {//弹出运单二维码
                    val waybillQRCodeDialog = QRCodeWaybillDialog(mActivity, waybill.transBillNo, waybill.carNo)
                    waybillQRCodeDialog.show()
                }
                "CONFIRM_SHIPMENT_GPS" -> {//6 确认发货
                    confirmShipmentGps()
                }
                "BTN_FINISH" -> {//6 完成
                    startExecutionAndFinishWaybill("FINISH")

                }
                "DOWNLOAD_ELECTRON_POUND" -> {//7 下载电子磅单
                    // With type 3 the code and tag arguments aren't read, so empty strings are
                    // passed.
                    loadRewardVideo(3, "0000000749", "", "")
                }
                "FH_MORE_INFO", "SH_MORE_INFO" -> {
                    //8 发货更多信息 收货更多信息
                    val url = StringBuilder()
                        .append(Url.H5_URL)
                        .append("driver/moreInfo?transBillNo=").append(waybill.transBillNo)
                        .append("&businessType=").append(businessType)
                        .append("&token=").append("Bearer ").append(UserManager.instance.user.access_token)
                        .append("&clientId=")
                        .append(if (BusinessHelper.isPurchase(businessType)) recipientCorpSocialCreditCode else consignerCorpSocialCreditCode)
                        .append("&innerTag=")
                        .append(if (BusinessHelper.isPurchase(businessType)) recipientInnerTag else consignerInnerTag)
                        .append("&mainTransBillNo=").append(waybill.subBusinessNo)
                        .toString()
                    val intent = Intent(mActivity, WebTitleActivity::class.java)
                    if (columnButtons.btnKey == "FH_MORE_INFO") {
                        intent.putExtra("title", "发货更多信息")
                    } else {
                        intent.putExtra("title", "收货更多信息")
                    }
                    intent.putExtra("url", url)
                    startActivity(intent)
                }
                "FH_SIGN" -> {//9 发货
                    // The sign type arrays differ per side, FH passing 2 and 3 and SH passing 1
                    // and 3, and go unchanged to the location listener.
                    signNoPicData("SELL", consignerCorpSocialCreditCode, consignerMaterialCode, intArrayOf(2, 3))
                }

                "SH_SIGN" -> {//9 收货
                    signNoPicData("PURCHASE", recipientCorpSocialCreditCode, recipientMaterialCode, intArrayOf(1, 3))
                }

                "FH_CONFIRM_DELIVER" -> {//10 确认发货(新增磅单)
                    // Both confirm keys open AddPoundActivity. They differ only in noticeType,
                    // "con" here and "rec" for receiving.
                    val intent2 = Intent(mActivity, AddPoundActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.noticeType = "con"
                    wayBillH5.businessType = businessType
                    wayBillH5.transBillNo = waybill.transBillNo
                    intent2.putExtra("wayBillH5", wayBillH5)
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    startActivity(intent2)
                }
                "FH_PAY", "SH_PAY" -> {
                    paymentForRecipientAndConsigner(columnButtons)
                }
                "SH_CONFIRM_RECEIVING" -> {
                    //11 确认收货(新增磅单)
                    val intent2 = Intent(mActivity, AddPoundActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.noticeType = "rec"
                    wayBillH5.businessType = businessType
                    wayBillH5.transBillNo = waybill.transBillNo
                    intent2.putExtra("wayBillH5", wayBillH5)
                    intent2.putExtra("waybillDetailMap", this.waybillDetailMap)
                    startActivity(intent2)
                }
                "BANK_SETTLE_CARD" -> {//12 补充结算卡
                    val intent3 = Intent(mActivity, CustomInfoActivity::class.java)
                    val wayBillH5 = WayBillH5()
                    wayBillH5.transBillNo = waybill.transBillNo
                    wayBillH5.functionKey = "driverInfoSuppleForConsumeWeb"

                    // Interconnected bills branch on the map's currentBusiness, not on
                    // businessType, and pick the other party: a purchase uses the consigner and
                    // "con". Other bills use the acting side.
                    if (isInterconnection) {
                        val currentBusiness = waybillDetailMap["currentBusiness"]?.toString() ?: ""
                        if (BusinessHelper.isPurchase(currentBusiness)) {
                            wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
                            wayBillH5.key1 = consignerMaterialCode
                            wayBillH5.noticeType = "con"
                        } else {
                            wayBillH5.socialCreditCode = recipientCorpSocialCreditCode
                            wayBillH5.key1 = recipientMaterialCode
                            wayBillH5.noticeType = "rec"
                        }
                    } else {
                        wayBillH5.socialCreditCode = getSocialCreditCode()
                        wayBillH5.key1 = getMaterialCode()
                        if (BusinessHelper.isPurchase(businessType)) {
                            wayBillH5.noticeType = "rec"
                        } else {
                            wayBillH5.noticeType = "con"
                        }
                    }

                    // Offline bills also send their source code, inner tag and business type.
                    if (waybill.offlineBill) {
                        wayBillH5.sourceSocialCode = waybill.sourceSocialCode
                        wayBillH5.innerTag = getInnerTag()
                        wayBillH5.businessType = businessType
                    }
                    intent3.putExtra("wayBill", waybill)
                    intent3.putExtra("wayBillH5", wayBillH5)
                    startActivity(intent3)
                }
            }
        }
    }

    /**
     * 刷新运单数据
     */
    internal fun refreshWaybillData() {
        // Single reload entry for the EventBus string event and the status poll.
        getData()
    }

    /**
     * 是否拼车
     */
    private fun isSpell(): Boolean {
        // A non-empty subBusinessNo marks a spell bill. This picks the spell header, the spell
        // template keys, the subNos request parameter and PD_DD expansion.
        return !waybill.subBusinessNo.isNullOrEmpty()
    }

    /**
     * 是否互联互通
     */
    private val isInterconnection: Boolean
        get() {
            // Only the second comma-separated tag counts. "DRIVER,CONNECTIVITY" is true, while
            // "CONNECTIVITY" alone gives one element and is false. A two-part value like this also
            // matches no badge in addHeaderView, which compares the whole string.
            val showTags = waybill.showTags?.split(",")
            return !showTags.isNullOrEmpty() && showTags.size > 1 && showTags[1] == "CONNECTIVITY"
        }

    internal fun queuingInfo(socialCreditCode: String, innerTag: String) {

        // Calls 1 to 4 send the request and call 5 opens CallNumberDialog instead. The count then
        // starts over, so call 6 requests again.
        ++queuingInfoClickCount
        if (queuingInfoClickCount == 5) {
            queuingInfoClickCount = 0
            CallNumberDialog(mActivity).show()
            return
        }

        rxLifeScope.launch({
            queuingInfoRequest(socialCreditCode, innerTag)
        }, {
            showTipInfoDialog(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })

    }

    /**
     * Same business-type mapping as getSocialCreditCode, returning the side's inner tag.
     */
    private fun getInnerTag(): String {
        when {
            BusinessHelper.isPurchase(businessType) -> {
                return recipientInnerTag
            }
            BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType) -> {
                return consignerInnerTag
            }
            else -> return ""
        }
    }

    /**
     * Allocate, like sell, uses the consigner side. Any other type returns "".
     */
    private fun getMaterialCode(): String {
        return when {
            BusinessHelper.isPurchase(businessType) -> recipientMaterialCode
            BusinessHelper.isSell(businessType) -> consignerMaterialCode
            BusinessHelper.isAllocate(businessType) -> consignerMaterialCode
            else -> ""
        }
    }

    /**
     * A missing key and a null value both yield an empty string.
     */
    private val recipientMaterialCode: String get() {
        // Unlike consignerMaterialCode, this comes from the detail map, so it only has a value
        // after getData has loaded.
        return when {
            waybillDetailMap.containsKey("recipientMaterialCode") -> waybillDetailMap["recipientMaterialCode"]?.toString() ?: ""
            else -> ""
        }
    }

    /**
     * Decides the side, asks the server for the appointment state, and routes to booking, a tip or
     * the booked page.
     */
    private fun reserveUnload() {
        rxLifeScope.launch({

            // Loading always uses the consigner. Unloading uses the consigner for allocate bills
            // and the recipient otherwise.
            val loadBusiness = isReserveLoad()

            var innerTag = ""
            var clientId = ""

            if (loadBusiness) {
                innerTag = waybillDetailMap["consignerInnerTag"]?.toString() ?: ""
                clientId = waybillDetailMap["consignerCorpSocialCreditCode"]?.toString() ?: ""
            } else {
                if (BusinessHelper.isAllocate(businessType)) {
                    innerTag = waybillDetailMap["consignerInnerTag"]?.toString() ?: ""
                    clientId = waybillDetailMap["consignerCorpSocialCreditCode"]?.toString() ?: ""
                } else {
                    innerTag = waybillDetailMap["recipientInnerTag"]?.toString() ?: ""
                    clientId = waybillDetailMap["recipientCorpSocialCreditCode"]?.toString() ?: ""
                }
            }

            val param = hashMapOf<String, Any?>()
            param["transBillNo"] = waybill.transBillNo

            val appointmentStatus = RxBaseHttp.postJson("/api/wap/driver/transbill/signAppointmentStatus")
                .add("clientId", clientId)
                .add("innerTag", innerTag)
                .add("param", param)
                .toBaseResponse<HashMap<String, Any>>()
                .await()

            val appointStatus = appointmentStatus["appointmentStatus"]

            // Only three states are handled: not booked opens the unload point picker, not needed
            // shows a tip, and booked opens the success page. Any other value does nothing.
            if (appointStatus == "NO_APPOINTMENT") {
                // 未预约
                val intent = Intent(mActivity, UnloadPointActivity::class.java)
                intent.putExtra("innerTag", innerTag)
                intent.putExtra("socialCreditCode", clientId)
                intent.putExtra("transBillNo", waybill.transBillNo)
                startActivity(intent)
            } else if (appointStatus == "NO_NEED_APPOINTMENT") {

                showTipInfoDialog("您无需预约")

            } else if (appointStatus == "BOOKED") {
                // 预约成功
                val intent = Intent(mActivity, ReserveSuccessActivity::class.java)
                intent.putExtra("innerTag", innerTag)
                intent.putExtra("socialCreditCode", clientId)
                intent.putExtra("transBillNo", waybill.transBillNo)
                intent.putExtra("transBillNo",waybill.transBillNo)
                startActivity(intent)
            }

        },{
            showTipInfoDialog(it.msgDesc)
        },{
            showLoadingDialog(getStringXml(R.string.loading),false)
        },{
            hideLoadingDialog()
        })
    }

    private fun isReserveLoad(): Boolean {
        // Relies on the exact label getData sets. Changing the "预约装货" text in one place without
        // the other flips every reservation to unloading.
        val btnReserve = view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve)
        if (btnReserve.visibility == View.VISIBLE) {
            if (btnReserve.text.toString() == "预约装货") {
                return true
            }
        }
        return false
    }

    private fun isReserveUnload(): Boolean {
        // True only when the button is visible with the unloading label set by getData.
        val btnReserve = view!!.findViewById<QMUIRoundButton>(R.id.btn_reserve)
        if (btnReserve.visibility == View.VISIBLE) {
            if (btnReserve.text.toString() == "预约卸货") {
                return true
            }
        }
        return false
    }

    /**
     * Shared by BEGIN and BTN_FINISH. The status chooses the dialog text and is sent as
     * processStatus. Any other status leaves the message and button text null.
     */
    private fun startExecutionAndFinishWaybill(processStatus: String) {

        var message:String? = null
        var submit:String? = null
        when (processStatus) {
            "BEGIN" -> {
                message = "是否开始执行该运单？"
                submit = "开始执行"
            }
            "FINISH" -> {
                message = "是否结束该运单？"
                submit = "结束运单"
            }
        }

        THDialog(mActivity).setTitle("提示")
            .setMessage(message)
            .setSubmit(submit)
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {

                    val bodyParam = HashMap<String, Any?>()
                    bodyParam["transBillNo"] = waybill.transBillNo
                    bodyParam["businessType"] = businessType
                    bodyParam["processStatus"] = processStatus

                    // Offline bills add their source code and the acting side's inner tag to the
                    // body.
                    if (waybill.offlineBill) {
                        bodyParam["offlineBill"] = waybill.offlineBill
                        bodyParam["sourceSocialCode"] = waybillDetailMap["sourceSocialCode"]?.toString() ?: ""
                        bodyParam["innerTag"] = getInnerTag()
                    }

                    rxLifeScope.launch({
                        // dealTransBill gets the fragment itself as well as the body.
                        dealTransBill(bodyParam, this@WaybillDetailsFragment)
                    }, {
                        showTipInfoDialog(it.msgDesc)
                    }, {
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }, {
                        hideLoadingDialog()
                    })
                }

                // Cancelling sends nothing.
                override fun onNoListener() {

                }
            }).showDialog()
    }


    /**
     * Computed on first read and cached. The first non-empty of the sub-combine, combined
     * corporation and corporation dz names wins, and a null recipientSubCombineName becomes the
     * text "null".
     */
    private val recipientCompanyName: String by lazy {
        if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) waybill.dzRecipientSubCombineName.toString()
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) waybill.dzRecipientCombCorporationName.toString()
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) waybill.dzRecipientCorporationName.toString()
        else waybill.recipientSubCombineName.toString()
    }
    private val consignerCompanyName: String by lazy {
        if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.dzConsignerSubCombineName.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationName.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationName.toString()
        else waybill.consignerSubCombineName.toString()
    }

    /**
     * The consigner getters share one tier test, so code, social credit code and inner tag always
     * name the same tier. Only dzConsignerCombCorporationName set gives
     * dzConsignerCombCorporationCode here.
     */
    private val consignerMaterialCode
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.dzConsignerSubCombineCode.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationCode.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationCode.toString()
        else waybill.consignerSubCombineCode.toString()

    /**
     * Both the sub-combine tier and the last fallback return logisticsGroupCode.
     */
    private val consignerCorpSocialCreditCode
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) waybill.logisticsGroupCode.toString()
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) waybill.dzConsignerCombCorporationId.toString()
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) waybill.dzConsignerCorporationId.toString()
        else waybill.logisticsGroupCode.toString()

    /**
     * The last fallback uses groupType. With no dz names, a non-empty groupType gives
     * VALET_INNER_TAG and an empty one gives COMB_DZ_CORPORATION.
     */
    private val consignerInnerTag
        get() = if (!waybill.dzConsignerSubCombineName.isNullOrEmpty()) VALET_INNER_TAG
        else if (!waybill.dzConsignerCombCorporationName.isNullOrEmpty()) COMB_DZ_CORPORATION
        else if (!waybill.dzConsignerCorporationName.isNullOrEmpty()) DZ_CORPORATION
        else if (!waybill.groupType.isNullOrEmpty()) VALET_INNER_TAG
        else COMB_DZ_CORPORATION

    /**
     * Recipient counterpart of consignerCorpSocialCreditCode. Both the sub-combine tier and the
     * fallback return logisticsReceiverGroupCode.
     */
    private val recipientCorpSocialCreditCode
        get() = if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) waybill.logisticsReceiverGroupCode.toString()
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) waybill.dzRecipientCombCorporationId.toString()
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) waybill.dzRecipientCorporationId.toString()
        else waybill.logisticsReceiverGroupCode.toString()

    /**
     * Same tiers as consignerInnerTag, but the fallback tests logisticsReceiverGroupName instead
     * of groupType.
     */
    private val recipientInnerTag
        get() = if (!waybill.dzRecipientSubCombineName.isNullOrEmpty()) VALET_INNER_TAG
        else if (!waybill.dzRecipientCombCorporationName.isNullOrEmpty()) COMB_DZ_CORPORATION
        else if (!waybill.dzRecipientCorporationName.isNullOrEmpty()) DZ_CORPORATION
        else if (!waybill.logisticsReceiverGroupName.isNullOrEmpty()) VALET_INNER_TAG
        else COMB_DZ_CORPORATION


    /**
     * 无照片上传提货/送货签到
     * @param businessTypeEnum  签到类型
     */
    private fun signNoPicData(
        businessTypeEnum: String,
        creditCode: String,
        materialCode: String,
        signTypes: IntArray
    ) {
        // 获取定位权限
        XXPermissions.with(mActivity)
            .permission(Permission.ACCESS_COARSE_LOCATION) //粗定位权限
            .permission(Permission.ACCESS_FINE_LOCATION) //精确定位权限
            .request(object : OnPermissionCallback {
                // The loading dialog stays up during the location fix. OnGrantedLocationListener
                // gets the party and sign types for the sign request.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    //开始定位
                    showLoadingDialog(getStringXml(R.string.loading_sign_in), false)
                    val gpsProviderEnabled = (mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    )
                    if (gpsProviderEnabled) {
                        //gps在打开情况下
                        com.evbetor.driver.common.manager.LocationManager.startOneLocation(
                            OnGrantedLocationListener(
                                this@WaybillDetailsFragment,
                                creditCode,
                                materialCode,
                                signTypes,
                                businessTypeEnum
                            )
                        )
                    } else {
                        //gps关闭状态
                        hideLoadingDialog()
                        // With GPS off the loading dialog closes first, then OnGpsSettingsListener
                        // handles the prompt's answer.
                        THDialog(mActivity).setTitle("提示").setMessage("GPS未开启，是否马上去设置？")
                            .setOnMessageListener(OnGpsSettingsListener(this@WaybillDetailsFragment)).showDialog()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    showTipInfoDialog("定位权限被拒绝，无法进行签到")
                }
            })
    }

    /**
     * Queries the pressed side's fee and either reports it paid, completes the payment at zero
     * amount, or opens the electronic payment screen.
     */
    private fun paymentForRecipientAndConsigner(columnButtons: ColumnButtons) {
        rxLifeScope.launch({
            val param = hashMapOf<String, Any?>()
            param["transBillNo"] = waybill.transBillNo
            val clientId: String?
            val innerTag: String?
            val companyName: String?
            when (columnButtons.btnKey) {
                "SH_PAY", "SH_PAY_ANYTIME" -> {
                    clientId = recipientCorpSocialCreditCode
                    innerTag = recipientInnerTag
                    companyName = recipientCompanyName
                }
                "FH_PAY_ANYTIME", "FH_PAY" -> {
                    clientId = consignerCorpSocialCreditCode
                    innerTag = consignerInnerTag
                    companyName = consignerCompanyName
                }
                else -> {
                    // Unmatched keys send null client and tag, and the server reply decides what
                    // happens.
                    clientId = null
                    innerTag = null
                    companyName = null
                }
            }
            // The fee of the side whose button was pressed.
            val getDzPayInfo = RxBaseHttp.postJson("/v1/app/pay/getDzPayInfo")
                .add("clientId", clientId)
                .add("innerTag", innerTag)
                .add("param", param)
                .toBaseResponse<HashMap<String, Any?>>().await()

            // Only a non-null paid of true stops the flow. false or null continue.
            if (getDzPayInfo.containsKey("paid") && null != getDzPayInfo["paid"]) {
                //已交费
                if (getDzPayInfo["paid"] as Boolean) {
                    showTipInfoDialog("您已交费，无需再次交纳")
                    return@launch
                }
            }
            var paymentId: String? = getDzPayInfo["paymentId"]?.toString()
            // An empty or missing payment id becomes a single space, so goodsNo keeps all its "|"
            // slots, for example "T1| |SH_PAY|C1|VALET".
            if (paymentId.isNullOrEmpty()) {
                paymentId = " "
            } else {
                paymentId = getDzPayInfo["paymentId"].toString()
            }
            //不需要交费
            if (getDzPayInfo.containsKey("amount") && getDzPayInfo["amount"].toString().toDouble() == 0.0) {
                RxBaseHttp.postJson("/api/wap/driver/transbill/finishPay").add("clientId", clientId)
                    .add("innerTag", innerTag).add("param", hashMapOf<String, Any?>().also {
                        it["transBillNo"] = waybill.transBillNo
                        val dzPay = hashMapOf<String, Any?>()
                        dzPay["transBillNo"] = waybill.transBillNo
                        dzPay["payStatus"] = "SUCCESS"
                        dzPay["clientId"] = clientId
                        dzPay["innerTag"] = innerTag
                        dzPay["dzPayId"] = getDzPayInfo["paymentId"]?.toString() ?: ""
                        it["t"] = dzPay
                        it["processStatus"] = columnButtons.btnKey
                        it["transBillNo"] = waybill.transBillNo
                        it["sourceSocialCode"] = clientId
                    }).toBaseResponse<Any>().await()
                showTipInfoDialog("您本次无需交费，请进行下一步操作")
                return@launch
            }
            //进入电子支付界面
            val intent = Intent(mActivity, DzPaymentActivity::class.java)
            intent.putExtra("carNo", waybill.carNo)
            intent.putExtra("clientId", clientId)
            intent.putExtra("innerTag", innerTag)
            intent.putExtra(
                "goodsNo",
                "${waybill.transBillNo}|${paymentId}|${columnButtons.btnKey}|${clientId}|${innerTag}"
            )
            intent.putExtra("companyName", companyName)
            intent.putExtra("paymentId", getDzPayInfo["paymentId"]?.toString() ?: "")
            intent.putExtra("paymentName", getDzPayInfo["paymentName"]?.toString() ?: "")
            intent.putExtra("amount", getDzPayInfo["amount"]?.toString() ?: "")

            startActivity(intent)
        }, {
            showTipInfoDialog(getMsgDesc(it))
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * Always acts for the consigner. The server's answer picks the screen: UNPAID opens the pay
     * page and PAID opens the map. Any other value opens nothing.
     */
    private fun confirmShipmentGps() {
        val wayBillH5 = WayBillH5()
        wayBillH5.transBillNo = waybill.transBillNo
        wayBillH5.businessType = businessType
        wayBillH5.carNo = waybill.carNo
        wayBillH5.noticeType = "con"
        wayBillH5.materialCode = consignerMaterialCode
        wayBillH5.socialCreditCode = consignerCorpSocialCreditCode
        wayBillH5.innerTag = consignerInnerTag
        rxLifeScope.launch({
            RxBaseHttp.postJson("/app/v2/business/location/canConfirmDelivery").add("businessNo",waybill.transBillNo).toBaseResponse<String>()
                .await().apply {
                    if ("UNPAID" == this) {
                        startActivity(Intent(mActivity, ConfirmDeliveryPayActivity::class.java).also { it.putExtra("wayBillH5",wayBillH5) })
                    } else if ("PAID" == this) {
                        startActivity(Intent(mActivity, ConfirmDeliveryMapActivity::class.java).also { it.putExtra("wayBillH5",wayBillH5) })
                    }
                }
        }, {
            showTipInfoDialog(getMsgDesc(it))
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        // This string event reloads even while the fragment is paused, unlike the map event below.
        if (data == "refreshWaybillDetail") {
            refreshWaybillData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(hashMap: HashMap<String, Any?>) {
        if (isVisible == true) {
            super.onEvent(hashMap)
            when (hashMap["event"]) {
                // 表头按钮
                "columnButton" -> {
                    // The row is the carrier field added in getData, and position indexes its
                    // columnButtonList.
                    val fields = hashMap["data"] as Fields
                    val position = hashMap["position"] as Int
                    columnButtonClick(fields.columnButtonList!![position])
                }
            }
        }
    }

    private fun showBottomBtn(bottomBtnList: List<ColumnButtons>?) {
        // Clearing first means a reload replaces the bar instead of appending to it.
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).removeAllViews()
        if (bottomBtnList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.VISIBLE
            bottomBtnList.forEachIndexed { index, columnButtons ->
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_waybill_details_bottom_button,
                        requireView().findViewById<LinearLayout>(R.id.ll_bottom_button) as ViewGroup, false)
                // Zero width with weight 1 shares the row equally, so three buttons each take a
                // third.
                view.layoutParams = LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).setChangeAlphaWhenPress(true)
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).text = columnButtons.btnName
                view.findViewById<QMUIRoundButton>(R.id.bottom_btn_menu).setOnClickListener {
                    bottomButtonClick(columnButtons)
                }
                // The divider is hidden on the last button only.
                if (index == bottomBtnList.size - 1) {
                    view.findViewById<View>(R.id.bottom_view_line).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_button).addView(view)
            }
        }
    }

    /**
     * 轮询，检测运单状态是否发生改变
     */
    private fun repeatWaybillStatus() {
        //启动协程 每8秒查询一次运单状态
        rxLifeScope.launch {
            //延迟8秒之后再查询
            delay(8000)

            // The loop ends only when the lifecycle-bound scope is cancelled.
            while (true) {
                val newWaybillStatusTime =
                    RxBaseHttp.postJson("/api/wap/driver/transbill/pollingStatus")
                        .add("transBillNo", waybill.transBillNo)
                        .toBaseResponse<String>().await()
                // The first reply is only stored, because nothing was recorded yet. After that a
                // reload happens only when the time differs: T1 then T1 does nothing, and T1 then
                // T2 reloads.
                if (!waybillStatusTime.isNullOrEmpty() && waybillStatusTime != newWaybillStatusTime) {
                    refreshWaybillData()
                }
                waybillStatusTime = newWaybillStatusTime

                //延迟8秒之后再查询
                delay(8000)
            }
        }
    }

    /**
     * 查看电子磅单
     */
    private fun electronPound() {
        // Same mapping as the electronic QA page: purchase gets SH, sell and allocate get FH, and
        // anything else puts "null" in the URL.
        val type = when {
            BusinessHelper.isPurchase(businessType) -> {
                "ELECTRON_POUND_OMS_SH"
            }
            BusinessHelper.isSell(businessType) -> {
                "ELECTRON_POUND_OMS_FH"
            }
            BusinessHelper.isAllocate(businessType) -> {
                "ELECTRON_POUND_OMS_FH"
            }
            else -> {
                null
            }
        }
        val url =
            Url.H5_URL + "driver/nElectronTips?type=${type}&innerTag=${getInnerTag()}&token=Bearer ${UserManager.getInstance().user.access_token}&corpSocialCreditCode=${getSocialCreditCode()}&transBillNo=${waybill.transBillNo}&materialCode=${getMaterialCode()}&from=driver"

        val bundle = Intent(mActivity, WebTitleActivity::class.java)
        bundle.putExtra("title", "电子磅单")
        bundle.putExtra("url", url)
        startActivity(bundle)
    }

    /**
     * 弹出提示信息
     * @param message String
     */
    internal fun showTipInfoDialog(message: String?) {
         // Both listener methods are empty, so the dialog only informs.
         THDialog(mActivity).setTitle("提示").setMessage(message).setCancel(null)
           .setOnMessageListener(object : OnMessageDialogListener {
               override fun onYesListenr() {
               }

               override fun onNoListener() {
               }
           }).showDialog()
    }

    /**
     * 获取运单明细
     * @return HashMap<String, Any?>
     */
    private suspend fun getWaybillDetailsMap(): HashMap<String, Any?> {
        val params = hashMapOf<String, Any?>()

        // Spell is tested first, so a spell bill that is also interconnected uses the plain keys
        // and sends subNos.
        val (purchase, sell) = when {
            isSpell() -> {
                // 拼车业务
                params["subNos"] = waybill.subBusinessNo?.split(",")
                "PURCHASE_PIPELINE" to "SELL_PIPELINE"
            }
            isInterconnection -> {
                // 互联运单
                "CONN_PURCHASE_PIPELINE" to "CONN_SELL_PIPELINE"
            }
            else -> {
                //正常运单
                "PURCHASE_PIPELINE" to "SELL_PIPELINE"
            }
        }
        params["transBillNo"] = waybill.transBillNo
        params["purchaseButtonFK"] = purchase
        params["sellButtonFK"] = sell

        // Offline bills also send their source code.
        if (waybill.offlineBill) {
            params["offlineBill"] = waybill.offlineBill
            params["sourceSocialCode"] = waybill.sourceSocialCode
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/getTransBillInfo").addAll(params)
            .toBaseResponse<HashMap<String, Any?>>().await()
    }

    /**
     * 获取运单明细模板
     * @return FromData
     */
    private suspend fun getTemplate(): FromData {
        // Both keys stay null when businessType matches none of the three, and they are sent as
        // null. sourceSocialCode comes from the detail map, so this must run after it is loaded.
        var functionKey: String? = null
        var key1: String? = null
        when {
            BusinessHelper.isPurchase(businessType) -> {
                // 采购
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebPurchase" else "transbillDetailForDriverAppPurchase"
                key1 = recipientMaterialCode
            }
            BusinessHelper.isSell(businessType) -> {
                // 销售
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebSell" else "transbillDetailForDriverAppSell"
                key1 = consignerMaterialCode
            }
            BusinessHelper.isAllocate(businessType) -> {
                // 调拨
                functionKey =
                    if (isSpell()) "spellDetailForConsumeWebAllocate" else "transbillDetailForDriverAppAllocate"
                key1 = consignerMaterialCode
            }
        }
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", waybillDetailMap["sourceSocialCode"]?.toString() ?: "")
            .add("functionKey", functionKey)
            .add("key1", key1)
            .toBaseResponse<FromData>().await()
    }

    /**
     * 获取另一个机构对应的模板
     * @return FromData
     */
    private suspend fun getOtherPartTemplate(): FromData {
        val sourceSocialCode: String?
        val functionKey: String?
        val key1: String?
        when {
            // Asks for the other side's template with the opposite function key: purchase asks for
            // the consigner's sell template, and sell for the recipient's purchase template.
            BusinessHelper.isPurchase(businessType) -> {
                //当前是采购装对方字段，另一方为发货方发送功能键为销售的模板
                sourceSocialCode = consignerCorpSocialCreditCode
                functionKey = "transbillDetailForDriverAppSell"
                key1 = consignerMaterialCode
            }
            BusinessHelper.isSell(businessType) -> {
                //当前是销售装对方字段，另一方为收货方发送功能键为采购的模板
                sourceSocialCode = recipientCorpSocialCreditCode
                functionKey = "transbillDetailForDriverAppPurchase"
                key1 = recipientMaterialCode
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
            .toBaseResponse<FromData>().await()
    }

    /**
     * 获取子表数据
     * @return List<HashMap<String, Any>>
     */
    private suspend fun getSubsetData(): List<HashMap<String, Any>> {
        // Returns the sub-table rows whose values fill the custom-field templates, one template
        // per row.
        return RxBaseHttp.postJson("/api/wap/driver/transbill/loadBillOutInfo")
            .add("clientId", getSocialCreditCode())
            .add("innerTag", getInnerTag())
            .add("param", hashMapOf(
                "transBillNo" to waybill.transBillNo, "businessType" to businessType, "queryType" to "details"
            ))
            .toBaseResponse<List<HashMap<String, Any>>>().await()
    }

    /**
     * 获取自定义按钮
     * @return String
     */
    private suspend fun getCustomBtn(): String {
        // Sends the detail map's status as processStatus. The reply is the comma-separated custom
        // key list parsed in getData.
        return RxBaseHttp.postJson("/app/v2/functionKey/getFunctionKey")
            .add("clientId", getSocialCreditCode())
            .add("innerTag", getInnerTag())
            .add("param", hashMapOf(
                "transBillNo" to waybill.transBillNo,
                "processStatus" to waybillDetailMap["status"]
            ))
            .toBaseResponse<String>().await()
    }

    private suspend fun getReserveButton(): HashMap<String, Any> {
        // Unlike the other requests this is a form post. Its SUB_LOAD and SUB_UNLOAD booleans
        // drive the reserve button.
        return RxBaseHttp.postForm("/api/wap/driver/transbill/valueAddedButtons")
            .add("transBillNo", waybill.transBillNo)
            .toBaseResponse<HashMap<String, Any>>()
            .await()
    }

    private fun addHeaderView() {
        when {
            isSpell() -> {
                // Inflating against the recyclerview without attaching gives the header proper
                // layout params, and the adapter then owns it.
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
                // Falls back from the label3 city name to label5, then to "未知". The destination
                // below uses label4 and label6 the same way.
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
        // The adapter is typed loosely by the base class, and the cast is needed to call
        // addHeaderView.
        @Suppress("UNCHECKED_CAST")
        (adapter as BaseQuickAdapter<BaseNode, BaseViewHolder>).addHeaderView(headerView)
    }

    /**
     * 作废原因header
     */
    private fun addCancelHeaderView() {
        // The null check adds the header once per fragment, and index 0 puts it above the waybill
        // header.
        if (cancelHeaderView == null) {
            cancelHeaderView = layoutInflater.inflate(R.layout.view_header_waybill_cancel, view?.findViewById(R.id.recyclerview),false)
            val tips: String = waybillDetailMap["cancelReason"]?.toString() ?: ""
            // Removes only the "\n\r" pair in that order, so "a\r\nb" keeps its line break.
            cancelHeaderView!!.findViewById<TextView>(R.id.cancel_tv_info).text = "作废原因："+tips.replace("\n\r","")
            (adapter as BaseQuickAdapter<BaseNode, BaseViewHolder>).addHeaderView(cancelHeaderView!!, 0)
        }
    }

    private fun getBtnFhEnum(): List<ColumnButtons> {
        // Built on first call and reused. The blank first entry has no key set by this code, so
        // server keys can only match the entries after it.
        if (fhButtonEnumList.isNotEmpty()) {
            return fhButtonEnumList
        }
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

    /**
     * Same SH keys as the consigner catalog, minus the blank entry. getData matches server keys
     * against it.
     */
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

    /**
     * Matching keeps the server's order, not this list's, so catalog order only sets labels.
     */
    private fun getBtnBottomEnum(): List<ColumnButtons> {
        if (bottomButtonEnumList.isNotEmpty()) {
            return bottomButtonEnumList
        }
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
