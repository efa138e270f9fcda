/*
 * Shows one freight supply entry, either a bidding or a grab-order type, and lets the driver open
 * either address on a map or move on to bidding or grabbing. The supply passed in the extras
 * supplies the labels and the business number, and getData then loads the full detail and the
 * driver's participation status side by side. The participation result in iJoinBidding decides
 * where the main button leads: to the query page, or to a certification check that ends on the
 * grab page or in prompt dialogs. Until that result arrives, the flag is false, so an early tap
 * takes the certification path.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.google.gson.Gson
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.ui.activity.AddVehicleActivity
import com.evbetor.driver.mvp.ui.activity.MapActivity
import com.evbetor.driver.mvp.ui.activity.RealNameCertificationActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_dbidding_supply_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class DBiddingSupplyDetailActivity : BaseActivity1() {

    /**
     * Set only by getData. When true, the main button opens the query page instead of checking
     * certification.
     */
    private var iJoinBidding = false
    /**
     * Read from the extras. When true, the main button is hidden.
     */
    private var iParticipate = false
    /**
     * Null until the detail request succeeds, so the map icons do nothing before then.
     */
    private var supplySquareDetail: SupplySquare? = null
    /**
     * Taken from the extras. Its showTags picks bidding or grab wording and its businessNo keys
     * both requests.
     */
    lateinit var supplySquare: SupplySquare

    override fun getLayoutId(): Int {
        return R.layout.activity_dbidding_supply_detail
    }
    override fun getBundleExtras(extras: Bundle?) {
        // If the extras or the parcelable is missing, !! throws here. The smart cast from this
        // line is what lets the next line call getBoolean without a null check.
        supplySquare = extras?.getParcelable<SupplySquare>("SupplySquare")!!
        // Bundle.getBoolean gives false when the key is absent.
        iParticipate = extras.getBoolean("iParticipate")
    }

    override fun initViewAndData() {
        top_bar.setTitle("货源单")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        // Only the exact value "BIDDING" gets the bidding wording. Any other value, null included,
        // gets the grab wording.
        if (supplySquare.showTags == "BIDDING"){
            btn_snatching_orders.text = "竞价"
            tv_shipping_price_title.text = "运费单位"
        }else{
            btn_snatching_orders.text = "抢单"
            tv_shipping_price_title.text = "运费单价"
        }
        if (iParticipate){
            btn_snatching_orders.visibility = View.GONE
        }
        btn_snatching_orders.setChangeAlphaWhenPress(true)
        getData()
    }

    override fun initClick() {
        iv_start_ground.setOnClickListener {
            // Same guard as the destination icon: a tap before the detail has loaded is ignored.
            if (supplySquareDetail != null) {
                val intent = Intent(mActivity, MapActivity::class.java)
                intent.putExtra("title", supplySquareDetail?.consignerAddress)
                intent.putExtra("latitude", supplySquareDetail?.consignerGeoLatitude)
                intent.putExtra("longitude", supplySquareDetail?.consignerGeoLongitude)
                startActivity(intent)
            }
        }

        iv_destination.setOnClickListener {
            if (supplySquareDetail != null) {
                val intent = Intent(mActivity, MapActivity::class.java)
                intent.putExtra("title", supplySquareDetail?.recipientAddress)
                intent.putExtra("latitude", supplySquareDetail?.recipientGeoLatitude)
                intent.putExtra("longitude", supplySquareDetail?.recipientGeoLongitude)
                startActivity(intent)
            }
        }

        btn_snatching_orders.setOnClickListener {
            // Both this activity and the query page are given the supply from the extras, not the
            // loaded detail.
            if (iJoinBidding){
                val intent = Intent(mActivity, BiddingQueryActivity::class.java)
                intent.putExtra("SupplySquare", supplySquare)
                startActivity(intent)
                finish()
            }else{
                // The loading dialog is shown for the whole request, and any failure ends as a
                // toast instead of opening a page.
                rxLifeScope.launch({
                    val certification =
                        RxBaseHttp.postJson("/app/v2/archive/checkAuth")
                            .add("code", UserManager.instance.user.user_name?.idCard)
                            .toParser(object : BaseResponseParser<Certification>() {})
                            .await()
                    // The grab page opens, and this activity finishes, only when both checks pass.
                    if (certification.driverAuth && certification.carAuth){
                        val intent = Intent(mActivity, DBiddingGrabActivity::class.java)
                        intent.putExtra("SupplySquare", supplySquare)
                        startActivity(intent)
                        finish()
                    }else if (!certification.driverAuth){
                        THDialog(mActivity)
                            .setTitle("提示")
                            .setMessage("系统检测到您还未通过实名认证,请先进行实名认证后,再进行抢单")
                            .setCancel("稍后再说")
                            .setSubmit("马上认证")
                            .setOnMessageListener(object : OnMessageDialogListener {
                                override fun onYesListenr() {
                                    val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
                                    // Both prompts pass isCertification as false to the page they
                                    // open.
                                    intent.putExtra("isCertification", false)
                                    startActivity(intent)
                                }

                                override fun onNoListener() {}

                            })
                            .showDialog()
                    }
                    if (!certification.carAuth){
                        THDialog(mActivity)
                            .setTitle("提示")
                            .setMessage("系统检测到您还未添加常用车辆,请先添加车辆认证后,再进行抢单")
                            .setCancel("稍后再说")
                            .setSubmit("马上添加")
                            .setOnMessageListener(object : OnMessageDialogListener {
                                override fun onYesListenr() {
                                    val intent = Intent(mActivity, AddVehicleActivity::class.java)
                                    intent.putExtra("isCertification", false)
                                    startActivity(intent)
                                }

                                override fun onNoListener() {}

                            })
                            .showDialog()
                    }
                    }, {
                    // Failures in the request or the parser reach here and show their message as a
                    // toast.
                    ToastUtil.showLong(it.getMsgDesc())
                }, {
                    showLoadingDialog(getStringXml(R.string.loading), false)
                }, {
                    hideLoadingDialog()
                })
            }

        }

    }

    private fun getData() {
        rxLifeScope.launch({
            // Both requests start before either is awaited, so they run at the same time. A
            // failure in either one goes to the error callback.
            val supplyDetailDeferred = getSupplyDetail(this)
            val joinBiddingDeferred = iJoinBidding(this)

            val data = supplyDetailDeferred.await()
            // The qualified name assigns the field; the plain name in the line above calls the
            // method of the same name.
            this@DBiddingSupplyDetailActivity.iJoinBidding = joinBiddingDeferred.await()

            // The ptGoods value comes back as a generic map structure, so it is written out as
            // JSON and read again as a SupplySquare. If the key is absent, Gson yields null and
            // the !! below throws, which ends in the error toast.
            supplySquareDetail =Gson().fromJson(Gson().toJson(data["ptGoods"]),SupplySquare::class.java)
            supplySquareDetail!!.let {
                tv_need_number_vehicle.text = "${it.totalCarAmount}车"
                tv_surplus_number_vehicle.text = "${it.restCarAmount}车"
                tv_start_ground.text = it.consignerAddress
                tv_destination.text = it.recipientAddress
                tv_goods_name.text = it.goodsName
                var tvPriceUnit: String // 运费单位
                var tvQuantityUnit: String // 数量单位
                // For example, "YC" gives 元/车 and 车. Any code other than YF or YC, null included,
                // falls back to tons.
                when (it.priceUnit) {
                    "YF" -> {
                        tvPriceUnit = "元/方"
                        tvQuantityUnit = "方"
                    }
                    "YC" -> {
                        tvPriceUnit = "元/车"
                        tvQuantityUnit = "车"
                    }
                    else -> {
                        tvPriceUnit = "元/吨"
                        tvQuantityUnit = "吨"
                    }
                }
                // Bidding entries show only the unit. Grab entries put the amount before it, so
                // biddingAmount 120 with "YF" shows "120元/方".
                if (supplySquare.showTags == "BIDDING"){
                    tv_shipping_price.text = tvPriceUnit
                }else{
                    tv_shipping_price.text = "${it.biddingAmount}$tvPriceUnit"
                }
                //抢车范围（两端都有值时才显示，并加上数量单位）
                val minQuantity = supplySquareDetail!!.grabNumMin    //抢车最小数量
                val maxQuantity = supplySquareDetail!!.grabNumMax    //抢车最大数量
                // For example, min "2" and max "5" with unit 车 give "2~5车". If either end is
                // empty, the field keeps its layout text.
                if (!minQuantity.isNullOrEmpty() && !maxQuantity.isNullOrEmpty()) {
                    tv_grab_scope.text = "$minQuantity~${maxQuantity}$tvQuantityUnit"
                }
                tv_phone.text = it.carrierContactTel
            }
            // Only the label changes here; the click handler reads the same flag to choose the
            // query page.
            if (iJoinBidding){
                if (supplySquare.showTags == "BIDDING"){
                    btn_snatching_orders.text = "竞价查询"
                }else{
                    btn_snatching_orders.text = "抢单查询"
                }
            }
            }, {
                ToastUtil.showLong(it.getMsgDesc())
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
    }

    /**
     * Posts the business number as a form field and returns a Deferred started in the caller's
     * scope. Awaiting it gives the parsed response map.
     */
    private suspend fun getSupplyDetail(scope: CoroutineScope): Deferred<HashMap<String, Any>> =
        RxBaseHttp.postForm("/api/wap/driver/goodsupply/carrierGoodsDetails")
            .add("businessNo", supplySquare.businessNo)    //记载单号
            .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
            .async(scope)

    /**
     * Posts a JSON body whose "param" holds the supply number, the driver's phone and showTags as
     * the apply type. It resolves to whether this driver has already applied.
     */
    private suspend fun iJoinBidding(scope: CoroutineScope): Deferred<Boolean> =
        RxBaseHttp.postJson("/api/v2/grabBidding/apply/checkIsParticipate")
            .add("param", HashMap<String,Any?>().apply {
                this["openGoodsSupplyNo"] = supplySquare.businessNo
                // If user_name is null, this entry is sent as null.
                this["driverTel"] = UserManager.instance.user.user_name?.username
                this["applyType"] = supplySquare.showTags
            })
            .toParser(object : BaseResponseParser<Boolean>() {})
            .async(scope)

}
