package com.evbetor.driver.mvp.ui.waybill.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.model.entity.ColumnButtons
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.fragment.BaseTemplateFragment
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Read-only waybill detail page built from server templates, button key lists and the waybill's
 * field map.
 */
class WaybillDetailsFragment : BaseTemplateFragment() {

    lateinit var waybill: Waybill
    private lateinit var waybillDetailMap: HashMap<String, Any?>
    private lateinit var headerView: View
    lateinit var businessType: String
    private var templateList:MutableList<Template>? = null
    private var isIncludeModifyPoundButton = false

    /**
     * Loads the detail map and templates, then rebuilds templateList, the button lists and the
     * reserve button. Errors are dropped by the empty handler, and refresh always finishes.
     */
    private fun getData() {
        rxLifeScope.launch({
            waybillDetailMap = getWaybillDetailsMap()
            // Nested objects are merged into the top level so template field names resolve
            // directly. A later merge overwrites an earlier one on the same key, and each key must
            // hold an object or the cast throws.
            waybillDetailMap.putAll(waybillDetailMap["driverInfoVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["carInfoVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["carrierVO"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["consignerComnpanyVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["recipientCompanyVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["transBillExtendVo"] as HashMap<String, Any?>)
            waybillDetailMap.putAll(waybillDetailMap["transBillSettleVo"] as HashMap<String, Any?>)
            // Empty when noticeType is absent, so no business prefix is applied.
            businessType = waybillDetailMap["noticeType"]?.toString() ?: ""
            if (!isSpell()) {
                // The preload weight shows only for non-spell bills.
                headerView.findViewById<TextView>(R.id.tv_preload).text = "预载${waybillDetailMap["preLoadWeight"]}吨"
            }
            val templateFromData = getTemplate()
            var otherPartTemplateList: MutableList<Template>? = null
            if (isInterconnection()){
                val otherTemplateFromData = getOtherPartTemplate()
                otherPartTemplateList = Gson().fromJson<MutableList<Template>>(otherTemplateFromData.modelString, object : TypeToken<MutableList<Template>>() {}.type)
                // Fields whose names contain okey, gkey or tkey get an "r" prefix for purchase or
                // "c" for sell and allocate, e.g. "okey" becomes "rokey". Other business types
                // keep the name.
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
            val nButtonsDto = waybillDetailMap["nButtonsDto"] as HashMap<*, *>?
            val btnStringList: MutableList<String>? = nButtonsDto?.get("nbutton") as MutableList<String>?
            isIncludeModifyPoundButton = false// 是否包含 编辑磅数按钮

            // ANY_KEY pulls in a comma-separated custom list. An entry "K@CF#Name" becomes a
            // bottom button with key K and name Name. Entries with both marks but another type are
            // dropped. Entries without both marks join btnStringList and are matched below like
            // server keys.
            if (btnStringList?.contains("ANY_KEY") == true) {
                val customBtn = getCustomBtn()
                if (customBtn.isNotEmpty()){
                    val customBtnStrList = customBtn.split(",")
                    for (btnString in customBtnStrList) {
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
                            btnStringList.add(btnString)
                        }
                    }
                }
            }

            if (btnStringList != null) {
                for (btn in btnStringList) {
                    if (btn == "UPLOAD_OR_EDIT_POUND") {
                        isIncludeModifyPoundButton = true
                    }
                    // A key found in several button enums is added to each of those lists.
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

            // Any of the three cancel states adds the cancelled header.
            val cancelStatus = waybillDetailMap["cancelStatus"]?.toString() ?: ""
            when (cancelStatus) {
                "FH_CANCEL", "SH_CANCEL", "CANCEL" -> {// "已取消"
                    addCancelHeaderView()
                }
            }


            // 创建自定义字段实体类
            val filesCustomList = ArrayList<Fields>()
            templateList!!.let { list: MutableList<Template> ->
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val template = iterator.next()
                    // PD_DD is left untouched here because the spell-mode step fills and expands
                    // it.
                    if (template.type == "PD_DD") {// 配单记录 暂不显示配单数据
                        continue
                    }
                    // Removed through the iterator so the list can change while it is walked.
                    if (template.type == "CARRIER_STATUS_TIMELINE") {// 时间轴 去掉
                        iterator.remove()
                        continue
                    }
                    // The column button field copies the first field, so this section must have at
                    // least one field. It is appended before the field loop, so it is also made
                    // read-only and filled.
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
                            // Every detail field is shown read-only, without validation or hints.
                            // Images with no value show a placeholder instead.
                            next.rules = null
                            next.enableEdit = "ALL_DISABLE"
                            next.showHint = false
                            if (next.fieldType == "image") {
                                next.showNoPicture = true
                            } else {
                                setDefaultValue(next)
                            }
                            // Custom fields leave the regular section. Top-level ones are
                            // collected. A child attaches to every collected field whose
                            // fieldCustomTitle equals its parentFieldName, so a child listed
                            // before its parent attaches to nothing.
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
                                // A non-custom field shown here removes any extension-section
                                // field with the same name, and every custom extension field, so
                                // the closing extension section keeps only fields not already
                                // shown. Both lists carry the same prefix by now, so names compare
                                // alike.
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

                subsetList.forEach { data ->
                    val filesTemplate = Template()
                    filesTemplate.fields = ArrayList()
                    filesCustomList.forEach forEachFilesCustom@{ fileCustom ->
                        if (fileCustom.children.isNullOrEmpty()){
                            setDefaultValue(fileCustom, data)
                            filesTemplate.fields!!.add(fileCustom)
                        }else{
                            val key = fileCustom.fieldName!!
                            val value = data[key].toString()
                            // The raw value is parsed to tell an object from an array. Any other
                            // value, including a missing one, adds no child fields.
                            val anyValue = JSONTokener(value).nextValue()

                            if (anyValue is JSONObject){
                                val childList:HashMap<String, Any?> = Gson().fromJson(value, object : TypeToken<HashMap<String, Any?>>() {}.type)
                                fileCustom.children?.forEach { fileCustomChild ->
                                    val fieldsCopy = fileCustomChild.copy()
                                    setDefaultValue(fieldsCopy, childList)
                                    filesTemplate.fields!!.add(fieldsCopy)
                                }
                            }else if(anyValue is JSONArray){
                                // Every array element gets a copy of every child, so 2 elements
                                // with 3 children give 6 fields.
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
                    // Each subset row is inserted at index 0, so the rows appear in reverse order
                    // ahead of the regular sections.
                    templateList?.add(0, filesTemplate)
                }
            }

            // Spell mode expands the first PD_DD section into one section per sub bill. Sub bill 0
            // fills the section's own fields, and each later sub bill gets copies inserted at
            // i+index, right after it. The break stops the loop once the list has grown.
            if (isSpell()){// 拼单 templateData 复制上一个模块
                for (i in 0 until  templateList!!.size){
                    val template = templateList!![i]
                    if (template.type == "PD_DD") {// 配单记录
                        val subTransBills: MutableList<HashMap<String, Any?>> = waybillDetailMap["subTransBills"] as MutableList<HashMap<String, Any?>>
                        subTransBills.forEachIndexed { index, subTransBill ->
                            subTransBill.putAll(subTransBill["driverInfoVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["carInfoVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["carrierVO"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["consignerComnpanyVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["recipientCompanyVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["transBillExtendVo"] as HashMap<String, Any?>)
                            subTransBill.putAll(subTransBill["transBillSettleVo"] as HashMap<String, Any?>)
                            val fieldsList = if (index == 0){
                                template.fields
                            }else{
                                template.fields?.map { it.copy() }
                            }
                            fieldsList?.forEach { next ->
                                if (next.fieldName!!.contains("okey") || next.fieldName!!.contains("gkey")
                                        || next.fieldName!!.contains("tkey")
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
                            if (index != 0){
                                val itemTemplate = Template()
                                itemTemplate.fields = fieldsList as MutableList<Fields>?
                                templateList!!.add(i+index, itemTemplate)
                            }
                        }
                        break
                    }
                }
            }

            // Leftover fields from the other party go last under one extension section.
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
            // Offline bills stop here, so the reserve button keeps its layout state.
            if (waybill.offlineBill) return@launch
            val btnReserve = getReserveButton()

            // SUB_LOAD wins when true. SUB_UNLOAD is checked only when SUB_LOAD is absent or
            // false. Values must be Boolean or the cast throws.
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
        }, {}, {}) {
            // Runs however the block ends. The fragment may be detached by then, so the view is
            // reached only while it is added and the activity is alive.
            if (isAdded && !requireActivity().isFinishing) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(100)
            }
        }
    }
}
