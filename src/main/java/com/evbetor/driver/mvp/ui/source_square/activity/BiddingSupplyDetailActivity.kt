/*
 * Loads one supply order and shows it as a read-only template form, with a button to grab or bid
 * on it. getBundleExtras must run first to set supplySquare and iParticipate. initViewAndData then
 * sets up the bar, button and list, and calls getData. getData chains awaited requests in order:
 * order detail, participation check, own template and, for interconnected orders, the counterpart
 * template. It then disables every field, merges paired range fields and passes the list to the
 * adapter. A click either opens the query screen for a driver who has already joined, or checks
 * driver and vehicle auth before opening the grab screen.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.helper.TemplateHelper
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.ui.activity.AddVehicleActivity
import com.evbetor.driver.mvp.ui.activity.BaseTemplateActivity
import com.evbetor.driver.mvp.ui.activity.RealNameCertificationActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_bidding_supply_detail.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

//货源单详情
class BiddingSupplyDetailActivity : BaseTemplateActivity() {

    /**默认数据*/
    private val otherDataMap = HashMap<String, Any?>()

    /**项目中已有的货主详情*/
    private lateinit var supplySquareDetailMap: HashMap<String, Any?>

    /**
     * Parsed from the own template's modelString, then trimmed of merged range fields, and may
     * gain a trailing extra group built from the counterpart template; null until getData parses
     * it.
     */
    private var templateList: MutableList<Template>? = null
    /**
     * Required input: getBundleExtras asserts it non-null, so a start without a SupplySquare extra
     * throws before any view is set up.
     */
    lateinit var supplySquare: SupplySquare
    /**
     * Set in getData from the detail map, empty when absent; getTemplate and getOtherPartTemplate
     * branch on it, so it must be assigned before either runs.
     */
    private lateinit var businessType: String

    /**
     * Server answer from the participation check; it stays false until getData reaches that step,
     * so an early click takes the auth path.
     */
    private var iJoinBidding = false
    /**
     * Read from extras, false when the key is absent; when true the action button stays hidden.
     */
    private var iParticipate = false

    override fun getBundleExtras(extras: Bundle?) {
        // When extras is null the safe call yields null and the !! throws, so extras is smart-cast
        // to non-null on the next line.
        supplySquare = extras?.getParcelable<SupplySquare>("SupplySquare")!!
        iParticipate = extras.getBoolean("iParticipate")
    }

    override fun initViewAndData() {
        super.initViewAndData()
        top_bar.setTitle("货源单")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        // GOODS_BIDDING orders show a bid label; any other tag, including null, shows the grab
        // label.
        if (supplySquare.showTags == "GOODS_BIDDING") {
            btn_snatching_orders.text = "竞价"
        } else {
            btn_snatching_orders.text = "抢单"
        }
        // getData sets visibility again from the same flag after loading, so both places must stay
        // in step.
        if (iParticipate) {
            btn_snatching_orders.visibility = View.GONE
        }
        btn_snatching_orders.setChangeAlphaWhenPress(true)
        recyclerview.layoutManager = LinearLayoutManager(mActivity)

        recyclerview.adapter = adapter

        // Starts the asynchronous load; the form is empty until the requests complete.
        getData()
    }

    override fun initClick() {
        super.initClick()
        btn_snatching_orders.setOnClickListener {
            // A driver already in the bidding goes straight to the query screen, and this screen
            // closes without any auth check.
            if (iJoinBidding) {
                val bundle = Intent(mActivity, BiddingQueryActivity::class.java)
                bundle.putExtra("SupplySquare", supplySquare)
                startActivity(bundle)
                finish()
                return@setOnClickListener
            }

            // The later lambdas toast any failure, show a non-cancelable loading dialog and hide
            // it when the block ends.
            rxLifeScope.launch({
                // Sends the current user's idCard as code; if user_name is null, code is sent as
                // null.
                val certification = RxBaseHttp.postJson("/app/v2/archive/checkAuth")
                    .add("code", UserManager.getInstance().user.user_name?.idCard)
                    .toParser(object : BaseResponseParser<Certification>() {})
                    .await()

                // Only when both driver and vehicle auth pass does the grab screen open, and this
                // screen closes.
                if (certification.driverAuth && certification.carAuth) {
                    val bundle = Intent(mActivity, BiddingGrabActivity::class.java)
                    bundle.putExtra("SupplySquare", supplySquare)
                    startActivity(bundle)
                    finish()
                    return@launch
                }

                // The two checks are independent ifs, so a driver missing both auths sees the
                // real-name dialog and then the vehicle dialog.
                if (certification.driverAuth.not()) {
                    THDialog(mActivity)
                        .setTitle("提示")
                        .setMessage("系统检测到您还未通过实名认证,请先进行实名认证后,再进行抢单")
                        .setCancel("稍后再说")
                        .setSubmit("马上认证")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                val bundle = Intent(mActivity, RealNameCertificationActivity::class.java)
                                // Both dialog actions open their screen with isCertification set
                                // to false and leave this screen open.
                                bundle.putExtra("isCertification", false)
                                startActivity(bundle)
                            }

                            override fun onNoListener() {
                            }
                        })
                        .showDialog()
                }

                if (certification.carAuth.not()) {
                    THDialog(mActivity)
                        .setTitle("提示")
                        .setMessage("系统检测到您还未添加常用车辆,请先添加车辆认证后,再进行抢单")
                        .setCancel("稍后再说")
                        .setSubmit("马上添加")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                val bundle = Intent(mActivity, AddVehicleActivity::class.java)
                                bundle.putExtra("isCertification", false)
                                startActivity(bundle)
                            }

                            override fun onNoListener() {
                            }
                        })
                        .showDialog()
                }
            }, {
                ToastUtil.showLong(it.msgDesc)
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }
    }

    /**获取详情*/
    private fun getData() {
        rxLifeScope.launch({

            // The ptGoods entry becomes the map that later steps read and that getDataMap returns.
            supplySquareDetailMap = getSupplyDetail().get("ptGoods") as HashMap<String, Any?>

            // extendedInformation is a JSON array of Dic entries; each value is stored under its
            // fieldName, so a repeated fieldName keeps the last value and a null fieldName throws.
            val extendedInformation = supplySquareDetailMap["extendedInformation"]?.toString() ?: ""
            if (extendedInformation.isNotEmpty()) {
                val listDicType = object : TypeToken<List<Dic>>() {}.type
                Gson().fromJson<List<Dic>>(extendedInformation, listDicType).forEach { dic ->
                    otherDataMap[dic.fieldName!!] = dic.value
                }
            }

            businessType = supplySquareDetailMap["businessType"]?.toString() ?: ""

            // Each await finishes before the next request starts, and a failure in any of them
            // skips the rest and goes to the toast lambda.
            iJoinBidding = iJoinBidding()

            var data: FromData = getTemplate()
            var otherPartTemplate: List<Template>? = null
            //当对方是互联的时候需要查看对方信息
            if (supplySquare.interconnection) {
                val otherPartJsonString = getOtherPartTemplate().modelString;
                val listTemplateType = object : TypeToken<List<Template>>() {}.type
                otherPartTemplate = Gson().fromJson<List<Template>>(otherPartJsonString, listTemplateType)
            }

            val templateJsonString = data.modelString
            val listTemplateType = object : TypeToken<List<Template>>() {}.type
            // Gson builds an ArrayList here, so the add of the extra group later works on this
            // list.
            templateList = Gson().fromJson<MutableList<Template>>(templateJsonString, listTemplateType)

            // Counts occurrences across all templates; with one grabNumMin and one grabNumMax,
            // grabNum is 2 and they become a single row, while a count of 1 or 3 leaves each field
            // shown separately.
            var grabNum = 0;
            var offerNum = 0;
            //查询有多少组范围控件
            templateList?.forEach {
                it.fields?.forEach { field ->
                    if (field.fieldName == "grabNumMin" || field.fieldName == "grabNumMax") {
                        grabNum++
                    }
                    if (field.fieldName == "lowestOffer" || field.fieldName == "highestOffer") {
                        offerNum++
                    }
                }
            }

            //显示服务端返回数据配置
            templateList?.forEach {
                // An explicit iterator lets fields be removed while looping; unlike the counting
                // loop, a template with null fields throws here.
                val iterator = it.fields!!.iterator()
                while (iterator.hasNext()) {
                    val field = iterator.next()
                    // Clearing rules and setting ALL_DISABLE turns the form into display only.
                    field.rules = null
                    field.enableEdit = "ALL_DISABLE"
                    field.showHint = false

                    // When merging, the min field is dropped and the max field carries both
                    // values.
                    if (grabNum == 2 && field.fieldName == "grabNumMin") {
                        iterator.remove()
                        continue
                    }
                    if (grabNum == 2 && field.fieldName == "grabNumMax") {
                        field.fieldCustomTitle = "抢单范围"
                        val min = supplySquareDetailMap["grabNumMin"]?.toString() ?: ""
                        val max = supplySquareDetailMap["grabNumMax"]?.toString() ?: ""
                        // min and max are read from the detail map, not from the template; a
                        // missing value is passed on as an empty string.
                        val defaultValue = TemplateHelper.getRangeText(min, max, "数量", null)
                        field.defaultValue = defaultValue
                    } else {
                        // Offer merging is checked only for fields that are not the merged
                        // grabNumMax, and follows the same pattern as the grab range.
                        if (offerNum == 2 && field.fieldName == "lowestOffer") {
                            iterator.remove()
                            continue
                        }
                        if (offerNum == 2 && field.fieldName == "highestOffer") {
                            field.fieldCustomTitle = "报价范围"
                            val min = supplySquareDetailMap["lowestOffer"]?.toString() ?: ""
                            val max = supplySquareDetailMap["highestOffer"]?.toString() ?: ""
                            val defaultValue = TemplateHelper.getRangeText(min, max, "金额", null)
                            field.defaultValue = defaultValue
                        } else if (field.fieldName == "priceUnit") {
                            if (supplySquareDetailMap["priceUnit"] == "YF") {
                                field.defaultValue = "元/方"
                            } else if (supplySquareDetailMap["priceUnit"] == "YC") {
                                field.defaultValue = "元/车"
                            } else {
                                field.defaultValue = "元/吨"
                            }
                        } else if (field.fieldType == "image") {
                            field.isShowNoPicture = true
                        } else if (otherDataMap.containsKey(field.fieldName)) {
                            setDefaultValue(field, otherDataMap)
                        } else {
                            setDefaultValue(field)
                        }
                    }

                    //删除对方也存在的字段
                    otherPartTemplate?.forEach { other ->
                        val otherIterator = other.fields!!.iterator()
                        while (otherIterator.hasNext()) {
                            val next = otherIterator.next()
                            if (field.fieldName == next.fieldName) {
                                otherIterator.remove();
                            }
                        }
                    }
                }
            }

            // The check counts templates, not fields, so the group is added even when every
            // counterpart field was removed.
            if (otherPartTemplate?.isNotEmpty() == true) {
                val template = Template()
                template.fields = ArrayList()
                template.title = "扩展字段"
                // Counterpart fields get the same disabling and value filling, but no range
                // merging and no priceUnit mapping.
                otherPartTemplate?.forEach {
                    it.fields?.forEach {
                        it.rules = null
                        it.enableEdit = "ALL_DISABLE"
                        it.showHint = false

                        if (it.fieldType == "image") {
                            it.isShowNoPicture = true
                        } else if (otherDataMap.containsKey(it.fieldName)) {
                            setDefaultValue(it, otherDataMap)
                        } else {
                            setDefaultValue(it)
                        }
                        template.fields!!.add(it)
                    }
                }
                // Appended last, so the extra group appears below the own template's groups.
                templateList?.add(template)
            }

            // This shows the button unless iParticipate hid it in initViewAndData.
            btn_snatching_orders.visibility = if (iParticipate) View.GONE else View.VISIBLE
            // Once joined, the label changes to a query label, matching the click path that opens
            // the query screen.
            if (iJoinBidding) {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    btn_snatching_orders.text = "竞价查询"
                } else {
                    btn_snatching_orders.text = "抢单查询"
                }
            }

            // The list is handed to the adapter only after all requests and edits finish, so a
            // failure leaves the form empty.
            adapter.setList(templateList)
        }, {
            ToastUtil.showLong(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**获取当前模块模版*/
    private suspend fun getTemplate(): FromData {
        // businessType selects the functionKey and which party's credit code and material code go
        // into the request; when no branch matches, all three are sent as null.
        var functionKey: String? = null
        var first_key: Any? = null
        var second_key: Any? = null

        when {
            // Purchase reads the recipient codes, while sell and allocate read the consigner
            // codes.
            BusinessHelper.isPurchase(businessType) -> {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    functionKey = "releaseBiddingForCarrierWebPurchase"
                } else {
                    functionKey = "releaseGrabOrderForCarrierWebPurchase"
                }
                first_key = supplySquareDetailMap["recipientCorpSocialCreditCode"]
                second_key = supplySquareDetailMap["recipientMaterialCode"]
            }
            BusinessHelper.isSell(businessType) -> {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    functionKey = "releaseBiddingForCarrierWebSell"
                } else {
                    functionKey = "releaseGrabOrderForCarrierWebSell"
                }
                first_key = supplySquareDetailMap["consignerCorpSocialCreditCode"]
                second_key = supplySquareDetailMap["consignerMaterialCode"]
            }
            BusinessHelper.isAllocate(businessType) -> {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    functionKey = "releaseBiddingForCarrierWebAllocate"
                } else {
                    functionKey = "releaseGrabOrderForCarrierWebAllocate"
                }
                first_key = supplySquareDetailMap["consignerCorpSocialCreditCode"]
                second_key = supplySquareDetailMap["consignerMaterialCode"]
            }
        }

        // The result is parsed into FromData; its modelString holds the template JSON that getData
        // parses.
        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", first_key)
            .add("functionKey", functionKey)
            .add("key1", second_key)
            .toParser(object : BaseResponseParser<FromData>() {})
            .await()
    }

    /**获取对方模块模版*/
    private suspend fun getOtherPartTemplate(): FromData {
        // Mirrors getTemplate with the sides swapped: purchase asks for the sell template with
        // consigner codes, and sell asks for the purchase template with recipient codes.
        var functionKey: String? = null
        var first_key: Any? = null
        var second_key: Any? = null

        // There is no allocate branch, so an allocate order sends null keys here.
        when {
            BusinessHelper.isPurchase(businessType) -> {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    functionKey = "releaseBiddingForCarrierWebSell"
                } else {
                    functionKey = "releaseGrabOrderForCarrierWebSell"
                }
                first_key = supplySquareDetailMap["consignerCorpSocialCreditCode"]
                second_key = supplySquareDetailMap["consignerMaterialCode"]
            }
            BusinessHelper.isSell(businessType) -> {
                if (supplySquare.showTags == "GOODS_BIDDING") {
                    functionKey = "releaseBiddingForCarrierWebPurchase"
                } else {
                    functionKey = "releaseGrabOrderForCarrierWebPurchase"
                }
                first_key = supplySquareDetailMap["recipientCorpSocialCreditCode"]
                second_key = supplySquareDetailMap["recipientMaterialCode"]
            }
        }

        return RxBaseHttp.postJson("/api/wap/driver/transbill/pullTemplate")
            .add("sourceSocialCode", first_key)
            .add("functionKey", functionKey)
            .add("key1", second_key)
            .toParser(object : BaseResponseParser<FromData>() {})
            .await()
    }

   /**
   * @describe 获取货源单详情
    */
    private suspend fun getSupplyDetail(): HashMap<String, Any> {
        // Sent as a form with the order's businessNo; the caller reads ptGoods from the returned
        // map.
        return RxBaseHttp.postForm("/api/wap/driver/goodsupply/carrierGoodsDetails")
            .add("businessNo", supplySquare.businessNo)
            .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
            .await()
    }

    /**
     * @describe 是否参与竞价，返回当前参与竞价情况
     */
    private suspend fun iJoinBidding(): Boolean {
        // The fields are nested under a single param key in the JSON body.
        val param = HashMap<String, Any?>()
        param["openGoodsSupplyNo"] = supplySquare.businessNo
        // The driver is identified by the current user's username, sent as driverTel.
        param["driverTel"] = UserManager.getInstance().user.user_name?.username
        param["applyType"] = supplySquare.showTags

        return RxBaseHttp.postJson("/api/v2/grabBidding/apply/checkIsParticipate")
            .add("param", param)
            .toParser(object : BaseResponseParser<Boolean>() {})
            .await()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bidding_supply_detail
    }

    override fun getSocialCreditCode(): String? {
        return null
    }

    /**
     * Returns the lateinit detail map, so calling this before getData assigns it throws.
     */
    override fun getDataMap(): HashMap<String, Any?> {
        return supplySquareDetailMap
    }

}
