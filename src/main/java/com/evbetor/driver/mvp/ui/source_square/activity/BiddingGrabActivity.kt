/*
 * Drives the grab-order or bidding form for one platform goods supply, from loading the form to
 * submitting the claim. getData loads the driver's vehicles, then the supply detail, then the form
 * template, plus the counterpart template when the supply is interconnected, and fills or locks
 * fields before handing the groups to the inherited adapter. Submitting needs location permission
 * and GPS. Then getLocation checks the quantity and amount ranges, asks whether grabbing is
 * allowed, and may build auto-dispatch data. grabSubmit then posts every adapter field with the
 * coordinates. supplySquareDetail is written once in getData and read by every later template and
 * submit call, so those must run after it.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.LocationUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.helper.TemplateHelper
import com.evbetor.driver.common.manager.LocationManager
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.ui.activity.BaseTemplateActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.param.toBaseResponse

// 抢单 竞价
class BiddingGrabActivity : BaseTemplateActivity() {

    //平台货源信息
    lateinit var supplySquare: SupplySquare

    //平台货源详情
    lateinit var supplySquareDetail: SupplySquare

    /**
     * Raw detail map returned by getDataMap. It stays unassigned until getData's coroutine sets
     * it, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var supplySquareDetailMap: HashMap<String, Any>

    /**
     * When true, grabSubmit posts to the update endpoint and sends mineSupplySquare's id.
     * Otherwise it creates a new grab. It defaults to false when the extra is absent.
     */
    private var iUpdate = false

    /**
     * Groups shown in the adapter: the parsed main template, plus at most one untitled group
     * holding the remaining interconnected fields.
     */
    var templateList: MutableList<Template>? = null

    //我的货源信息
    private var mineSupplySquare: SupplySquare? = null

    /**
     * The "SupplySquare" extra is required: a null bundle or a missing entry throws
     * NullPointerException here. After this line extras is smart-cast to non-null, so the next two
     * reads need no null check.
     */
    override fun getBundleExtras(extras: Bundle?) {
        supplySquare = extras?.getParcelable("SupplySquare")!!
        iUpdate = extras.getBoolean("iUpdate")
        mineSupplySquare = extras.getParcelable("MineSupplySquare")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bidding_grab
    }

    /**
     * Supplies the inherited template code with the supply detail as a raw map, which is only
     * valid after getData has fetched it.
     */
    override fun getDataMap(): HashMap<String, Any> {
        return supplySquareDetailMap
    }

    override fun getSocialCreditCode(): String? {
        return null
    }

    override fun initViewAndData() {
        super.initViewAndData()

        // A showTags value of "GOODS_BIDDING" titles the page as bidding; any other value,
        // including null, titles it as grab order.
        findViewById<QMUITopBar>(R.id.top_bar).setTitle(if (supplySquare.showTags == "GOODS_BIDDING") "竞价" else "抢单")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        findViewById<QMUIRoundButton>(R.id.btn_submit).setChangeAlphaWhenPress(true)

        findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@BiddingGrabActivity.adapter
        }

        // The submit button stays hidden until getData finishes building the form, so a submit
        // cannot start on an empty adapter.
        getData()
    }

    override fun initClick() {
        super.initClick()

        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            // Both location permissions are requested together. Only the granted path with GPS on
            // reaches getLocation. Denial shows a toast and at most offers the GPS dialog, so
            // nothing is submitted.
            XXPermissions.with(mActivity)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (!LocationUtils.isGpsEnabled()) {
                            toOpenGPS()
                            return
                        }

                        getLocation()
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtil.showLong("获取定位权限失败")

                        if (!LocationUtils.isGpsEnabled()) {
                            toOpenGPS()
                        }
                    }

                })
        }
    }

    //获取模板
    private fun getData() {
        // The launch arguments are the body, an error handler, a start block that shows the
        // loading dialog, and a finish block that hides it.
        rxLifeScope.launch({
            val vehicles = getVehicleList()
            // The detail must be fetched before getTemplate and getOtherPartTemplate, because both
            // read supplySquareDetail to choose functionKey and codes.
            val supplyDetailMap = getSupplyDetail()

            // ptGoods is converted twice: once as a typed SupplySquare through a Gson round trip,
            // and once cast to a raw HashMap kept for getDataMap.
            supplySquareDetail = Gson().fromJson(Gson().toJson(supplyDetailMap["ptGoods"]), SupplySquare::class.java)
            supplySquareDetailMap = supplyDetailMap["ptGoods"] as HashMap<String, Any>

            val template = getTemplate()

            var referenceTemplate: MutableList<Template>? = null
            // Only interconnected supplies fetch the counterpart template. Otherwise
            // referenceTemplate stays null and the dedup and merge steps below do nothing.
            if (supplySquare.interconnection) {
                val otherPartTemplate = getOtherPartTemplate()
                referenceTemplate = Gson().fromJson(otherPartTemplate.modelString, object : TypeToken<MutableList<Template>>() {}.type)
            }

            templateList = Gson().fromJson(template.modelString, object : TypeToken<MutableList<Template>>() {}.type)

            templateList?.forEach { group ->
                group.fields?.forEach { field ->
                    when (field.fieldName) {
                        "driverName" -> {
                            // Driver identity fields lose their validation rules, are locked, and
                            // are prefilled from the logged-in user. grabSubmit overwrites these
                            // three keys from UserManager anyway.
                            field.rules = null
                            field.enableEdit = "ALL_DISABLE"
                            field.showHint = false
                            field.defaultValue = UserManager.getInstance().user.user_name?.realName
                            field.submitValue = field.defaultValue
                        }
                        "driverTel" -> {
                            field.rules = null
                            field.enableEdit = "ALL_DISABLE"
                            field.showHint = false
                            field.defaultValue = UserManager.getInstance().user.user_name?.username
                            field.submitValue = field.defaultValue
                        }
                        "driverIdCard" -> {
                            field.rules = null
                            field.enableEdit = "ALL_DISABLE"
                            field.showHint = false
                            field.defaultValue = UserManager.getInstance().user.user_name?.idCard
                            field.submitValue = field.defaultValue
                        }
                        "carNo" -> {
                            // With vehicles, carNo becomes a static select whose options use each
                            // plate as both label and value. Its default is the first vehicle,
                            // then each common-use vehicle overrides it in turn, so the last one
                            // wins. Example: A (not common), B (common), C (common) gives C.
                            if (vehicles.isNotEmpty()) {
                                val list = mutableListOf<Dic>()
                                field.fieldType = "staticSelect"
                                field.dic = list
                                field.defaultValue = vehicles[0].carNo//默认第一个车
                                field.submitValue = field.defaultValue

                                vehicles.forEach {
                                    list.add(Dic(it.carNo, it.carNo))

                                    if (it.inCommonUse) {//常用车 默认选择
                                        field.defaultValue = it.carNo
                                        field.submitValue = field.defaultValue
                                    }
                                }
                            } else {
                                // With no vehicles, carNo is filled the same way as any generic
                                // field.
                                setDefaultValue(field)
                            }
                        }
                        "grabNum" -> {
                            // The title gets a comma plus the range text built from the detail's
                            // min and max. getLocation later strips every comma from this title
                            // for its toast.
                            field.fieldCustomTitle = field.fieldCustomTitle + "," +
                                    TemplateHelper.getRangeText(supplySquareDetail.grabNumMin, supplySquareDetail.grabNumMax, "数量", null)
                        }
                        "biddingAmount" -> {
                            field.fieldCustomTitle = field.fieldCustomTitle + "," + TemplateHelper.getRangeText(
                                supplySquareDetail.lowestOffer,
                                supplySquareDetail.highestOffer, "金额", null
                            )
                        }
                        else -> {
                            setDefaultValue(field)
                        }
                    }

                    //去除互链模板中相同信息
                    referenceTemplate?.forEach { refGroup ->
                        refGroup.fields!!.iterator().let {
                            // Every main-template field removes all reference fields with the same
                            // fieldName from every reference group, so shared fields appear only
                            // once. Each reference group's fields must be non-null because of the
                            // !!.
                            while (it.hasNext()) {
                                val refField = it.next()
                                if (field.fieldName == refField.fieldName) {
                                    it.remove()
                                }
                            }
                        }
                    }
                }
            }

            // Reference fields that survive dedup are filled with defaults and flattened into one
            // group with a null title, appended after the main groups.
            if (referenceTemplate?.isNotEmpty() == true) {
                val refGroup = Template()
                refGroup.fields = mutableListOf()
                refGroup.title = null
                referenceTemplate.forEach { group ->
                    group.fields?.forEach { field ->
                        setDefaultValue(field)
                        refGroup.fields!!.add(field)
                    }
                }
                templateList?.add(refGroup)
            }

            findViewById<QMUIRoundButton>(R.id.btn_submit).visibility = View.VISIBLE
            adapter.setList(templateList)
        }, GetDataErrorHandler, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }


    //获取当前定位
    fun getLocation() {
        // Validation and submission run only after one location fix, because the grab request
        // needs the longitude and latitude from that fix.
        LocationManager.startOneLocation(object : LocationManager.MapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation) {
                // forEach is inline, so a plain return exits onLocationChanged and stops the
                // submit. return@forEach only skips to the next node.
                adapter.data.forEach { node ->
                    if (node is Fields) {
                        // The first field that fails checkData aborts the whole submit. Later
                        // fields are not checked.
                        if (!checkData(node)) return

                        if (node.fieldName == "grabNum") {
                            //判断数量
                            val grabNumMin = supplySquareDetail.grabNumMin
                            val grabNumMax = supplySquareDetail.grabNumMax
                            // The range check reads defaultValue, not submitValue. An empty value
                            // counts as 0.0, so with a minimum of 1 an empty quantity fails.
                            val defaultValue = if (node.defaultValue.isNullOrEmpty()) 0.0 else node.defaultValue!!.toDouble()
                            // If either bound is missing, this field's range check is skipped and
                            // validation continues with the next node.
                            if (grabNumMin.isNullOrEmpty() || grabNumMax.isNullOrEmpty()) {
                                return@forEach
                            }
                            // Both bounds are inclusive. Example: min "10" and max "30" accept
                            // "10" and "30"; "31" or "9.5" shows the toast and stops.
                            if (defaultValue < grabNumMin.toDouble() || defaultValue > grabNumMax.toDouble()) {
                                ToastUtil.showLong("请输入${node.fieldCustomTitle!!.replace(",", "")}")
                                return
                            }
                        }

                        if (node.fieldName == "biddingAmount") {
                            //判断金额
                            val lowestOffer = supplySquareDetail.lowestOffer
                            val highestOffer = supplySquareDetail.highestOffer
                            val defaultValue = if (node.defaultValue.isNullOrEmpty()) 0.0 else node.defaultValue!!.toDouble()
                            if (lowestOffer.isNullOrEmpty() || highestOffer.isNullOrEmpty()) {
                                return@forEach
                            }
                            if (defaultValue < lowestOffer.toDouble() || defaultValue > highestOffer.toDouble()) {
                                ToastUtil.showLong("请输入${node.fieldCustomTitle!!.replace(",", "")}")
                                return
                            }
                        }
                    }
                }

                // A second coroutine is needed because this callback is not suspending. Its errors
                // go to LocationErrorHandler instead of GetDataErrorHandler.
                rxLifeScope.launch({
                    // The returned string is ignored. If this await throws, the rest of the block
                    // is skipped, so nothing is submitted.
                    iAllowGrab()

                    val sendCarHashMap = HashMap<String, Any>()
                    // Only in AUTO mode is the dispatch template fetched and filled with defaults,
                    // and its submit values collected by field name.
                    if (supplySquareDetail.generateTransBillPattern == "AUTO") {
                        val sendCarTemplate: MutableList<Template>? =
                            Gson().fromJson(getSendCarTemplate().modelString, object : TypeToken<MutableList<Template>>() {}.type)
                        sendCarTemplate?.forEach { group ->
                            group.fields?.forEach { field ->
                                setDefaultValue(field)
                                val name = field.fieldName
                                val value = field.submitValue
                                // Fields with a null name or a null submit value are left out. A
                                // later field with the same name overwrites an earlier one.
                                if (name != null && value != null) {
                                    sendCarHashMap[name] = value
                                }
                            }
                        }
                    }

                    // The server's reply string is shown as a toast, and the page closes only
                    // after a successful submit.
                    ToastUtil.showShort(grabSubmit(sendCarHashMap, aMapLocation.longitude, aMapLocation.latitude))
                    finish()
                }, LocationErrorHandler(this@BiddingGrabActivity), {
                    showLoadingDialog(getStringXml(R.string.loading), false)
                }, {
                    hideLoadingDialog()
                })
            }

            override fun onLocationError(error: String) {
                ToastUtil.showShort(error)
            }
        })
    }

    /**
     * Agreeing opens the system location settings with request code 123. Cancelling closes this
     * page entirely.
     */
    fun toOpenGPS() {
        THDialog(mActivity).setTitle("提示").setMessage("手机定位服务未开启，无法获取到您的准确位置信息，是否前往开启？")
            .setCancel("取消").setSubmit("前往开启")
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 123)
                }

                override fun onNoListener() {
                    finish()
                }
            }).showDialog()
    }

    //获取车辆
    private suspend fun getVehicleList(): List<Vehicle> =
        RxBaseHttp.postJson("/app/v2/carArchive/pageCarArchive")
            .add("systemFlag", "AUTH")
            .toBaseResponse<List<Vehicle>>()
            .await()


    /**
     * Returns the submitValue of the first Fields node named carNo, or null when the form has no
     * such field.
     */
    fun getCarNo(): String? {
        adapter.data.forEach { node ->
            if (node is Fields) {
                if (node.fieldName == "carNo") return node.submitValue
            }
        }
        return null
    }

    //获取模板
    private suspend fun getTemplate(): FromData {

        val sourceSocialCode: String?
        val materialCode: String?
        val functionKey: String?

        if (BusinessHelper.isPurchase(supplySquareDetail.businessType)) {
            // The function key depends on both business type and tag. Example: a purchase supply
            // tagged GOODS_BIDDING uses applyBiddingForDriverAppPurchase together with the
            // recipient's credit code and material code.
            functionKey =
                if (supplySquare.showTags == "GOODS_BIDDING") "applyBiddingForDriverAppPurchase" else "applyGrabOrderForDriverAppPurchase"
            sourceSocialCode = supplySquareDetail.recipientCorpSocialCreditCode
            materialCode = supplySquareDetail.recipientMaterialCode
        } else if (BusinessHelper.isSell(supplySquareDetail.businessType)) {
            functionKey =
                if (supplySquare.showTags == "GOODS_BIDDING") "applyBiddingForDriverAppSell" else "applyGrabOrderForDriverAppSell"
            sourceSocialCode = supplySquareDetail.consignerCorpSocialCreditCode
            materialCode = supplySquareDetail.consignerMaterialCode
        } else if (BusinessHelper.isAllocate(supplySquareDetail.businessType)) {
            functionKey =
                if (supplySquare.showTags == "GOODS_BIDDING") "applyBiddingForDriverAppAllocate" else "applyGrabOrderForDriverAppAllocate"
            sourceSocialCode = supplySquareDetail.consignerCorpSocialCreditCode
            materialCode = supplySquareDetail.consignerMaterialCode
        } else {
            // A business type that is neither purchase, sell nor allocate sends all three
            // parameters as null.
            functionKey = null
            sourceSocialCode = null
            materialCode = null
        }

        // The same template endpoint serves all three template fetches. Only the three parameters
        // differ.
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", sourceSocialCode)
            .add("functionKey", functionKey)
            .add("key1", materialCode)
            .toBaseResponse<FromData>()
            .await()
    }

    //获取互链模板
    private suspend fun getOtherPartTemplate(): FromData {
        // Mirrors getTemplate with the sides swapped. Purchase asks for the sell-side key with
        // consigner codes, and sell asks for the purchase-side key with recipient codes.
        val sourceSocialCode: String?
        val materialCode: String?
        val functionKey: String?

        if (BusinessHelper.isPurchase(supplySquareDetail.businessType)) {
            functionKey =
                if (supplySquare.showTags == "GOODS_BIDDING") "applyBiddingForDriverAppSell" else "applyGrabOrderForDriverAppSell"
            sourceSocialCode = supplySquareDetail.consignerCorpSocialCreditCode
            materialCode = supplySquareDetail.consignerMaterialCode
        } else if (BusinessHelper.isSell(supplySquareDetail.businessType)) {
            functionKey =
                if (supplySquare.showTags == "GOODS_BIDDING") "applyBiddingForDriverAppPurchase" else "applyGrabOrderForDriverAppPurchase"
            sourceSocialCode = supplySquareDetail.recipientCorpSocialCreditCode
            materialCode = supplySquareDetail.recipientMaterialCode
        } else {
            // Allocate has no counterpart here and falls through to null parameters, like unknown
            // types.
            functionKey = null
            sourceSocialCode = null
            materialCode = null
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", sourceSocialCode)
            .add("functionKey", functionKey)
            .add("key1", materialCode)
            .toBaseResponse<FromData>()
            .await()
    }

    //派车模板
    suspend fun getSendCarTemplate(): FromData {
        // Picks a dispatch function key by business type only; showTags plays no part. Codes come
        // from the recipient for purchase and from the consigner otherwise.
        val sourceSocialCode: String?
        val materialCode: String?
        val functionKey: String?

        if (BusinessHelper.isPurchase(supplySquareDetail.businessType)) {
            functionKey = "squareDispatchCarForCarrierWebPurchase"
            sourceSocialCode = supplySquareDetail.recipientCorpSocialCreditCode
            materialCode = supplySquareDetail.recipientMaterialCode
        } else if (BusinessHelper.isSell(supplySquareDetail.businessType)) {
            functionKey = "squareDispatchCarForCarrierWebSell"
            sourceSocialCode = supplySquareDetail.consignerCorpSocialCreditCode
            materialCode = supplySquareDetail.consignerMaterialCode
        } else if (BusinessHelper.isAllocate(supplySquareDetail.businessType)) {
            functionKey = "squareDispatchCarForCarrierWebAllocate"
            sourceSocialCode = supplySquareDetail.consignerCorpSocialCreditCode
            materialCode = supplySquareDetail.consignerMaterialCode
        } else {
            functionKey = null
            sourceSocialCode = null
            materialCode = null
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", sourceSocialCode)
            .add("functionKey", functionKey)
            .add("key1", materialCode)
            .toBaseResponse<FromData>()
            .await()
    }

    //获取货源详情
    private suspend fun getSupplyDetail(): HashMap<String, Any> =
        RxBaseHttp.postForm("/api/wap/driver/goodsupply/carrierGoodsDetails")
            .add("businessNo", supplySquare.businessNo)
            .toBaseResponse<HashMap<String, Any>>()
            .await()

    //抢单,是否允许抢单
    suspend fun iAllowGrab(): String =
        RxBaseHttp.postJson("/api/wap/driver/transbill/canSnatchGoods")
            .add("carNo", getCarNo())
            .add("carrierCreditCode", supplySquare.sourceSocialCode)
            .toBaseResponse<String>()
            .await()


    //抢单,
    suspend fun grabSubmit(sendCarHashMap: Map<String, Any?>, longitude: Double, latitude: Double): String {
        // Fields whose name contains "key" go into extendedInformation as a JSON list of title,
        // value and name. All other fields become top-level entries keyed by fieldName. A null
        // fieldName throws here.
        val map = HashMap<String, Any?>()
        val keyList = mutableListOf<Dic>()

        adapter.data.forEach { node ->
            if (node is Fields) {
                if (node.fieldName!!.contains("key")) {
                    keyList.add(Dic(node.fieldCustomTitle, node.submitValue, node.fieldName))
                } else
                    map[node.fieldName!!] = node.submitValue
            }
        }
        // Fixed entries are added after the form fields, so they replace any form field with the
        // same name.
        map["grabLocationLongitude"] = longitude
        map["grabLocationLatitude"] = latitude
        map["goodsSupplyNo"] = supplySquare.businessNo

        map["businessType"] = supplySquareDetail.businessType

        if (keyList.isNotEmpty())
            map["extendedInformation"] = Gson().toJson(keyList)

        map["openGoodsSupplyNo"] = supplySquare.businessNo
        map["applyType"] = supplySquare.showTags

        // Driver identity always comes from the logged-in user, whatever the form holds.
        map["driverName"] = UserManager.getInstance().user.user_name?.realName
        map["driverTel"] = UserManager.getInstance().user.user_name?.username
        map["driverIdCard"] = UserManager.getInstance().user.user_name?.idCard

        // For grab orders the amount comes from the supply detail, replacing any form value. For
        // bidding the form's biddingAmount is kept.
        if (supplySquare.showTags != "GOODS_BIDDING") {
            map["biddingAmount"] = supplySquareDetail.biddingAmount
        }

        map["biddingUnit"] = supplySquareDetail.priceUnit

        val url: String = if (iUpdate) {
            map["id"] = mineSupplySquare?.id
            "/api/v2/grabBidding/apply/update"
        } else {
            "/api/wap/driver/transbill/grabGoods"
        }

        // The dispatch data is merged last, so it overrides same-named entries, including driver
        // fields and id.
        if (supplySquareDetail.generateTransBillPattern == "AUTO") {
            //自动派车时，需要存入额外派车数据
            map.putAll(sendCarHashMap)
        }

        // The same map is sent under three parameter names, alongside the generation pattern.
        return RxBaseHttp.postJson(url)
            .add("param", map)
            .add("snatchGoodsMarketParam", map)
            .add("applyInfoDto", map)
            .add("generateTransBillPatternEnum", supplySquareDetail.generateTransBillPattern)
            .toBaseResponse<String>()
            .await()
    }

    //车辆为审核通过状态，不能抢
    fun commitArchiver() {
        // Posts the car number and carrier code, then shows a dialog whose single Return button
        // closes the page. Errors go to CommitArchiverErrorHandler.
        rxLifeScope.launch({
            RxBaseHttp.postJson("/api/wap/driver/transbill/commitArchiver")
                .add("carNo", getCarNo())
                .add("carrierCreditCode", supplySquare.sourceSocialCode)
                .toBaseResponse<Any>()
                .await()

            // A null cancel text leaves only the submit button. Its onNoListener therefore does
            // nothing.
            THDialog(mActivity).setTitle("提示").setMessage("请等待承运商审核通过后，重新抢单")
                .setCancel(null).setSubmit("返回")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        finish()
                    }

                    override fun onNoListener() {
                    }
                }).showDialog()
        }, CommitArchiverErrorHandler, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }
}
