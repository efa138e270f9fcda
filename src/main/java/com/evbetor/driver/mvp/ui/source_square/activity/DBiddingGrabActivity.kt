/*
 * Shows the screen where a driver applies to grab or bid on a posted load. The load comes in
 * through the intent extras, and the driver's name, phone and ID card come from the logged-in
 * user. On start, the screen fetches the driver's vehicles and the load detail in parallel; the
 * detail sets the price unit and the allowed quantity range. Submitting validates the form, then
 * runs a permission check followed by an add-or-update application call. Error keys from those
 * calls pick follow-up dialogs, and one of them can send the driver's archive to the carrier.
 * supplySquareDetail must be loaded before submitting, so the submit button refetches while it is
 * still null.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BasicDataHelper
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.parser.getMsgKey
import com.evbetor.driver.common.widget.ClearEditText
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.coroutines.CoroutineScope
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * Screen state lives in the fields above plus the view contents, which submitData and grabSubmit
 * read back at submit time.
 */
class DBiddingGrabActivity : BaseActivity1() {

    /*抢单信息*/
    private lateinit var supplySquare: SupplySquare

    /*从后台获取抢单需要的信息*/
    private var supplySquareDetail: SupplySquare? = null

    /*车辆信息*/
    private var vehicleList: List<Vehicle>? = null

    /*更新时使用的supplySquare*/
    private var mineSupplySquare: SupplySquare? = null

    /*更新*/
    private var iUpdate: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_dbidding_grab
    }

    /**
     * The "SupplySquare" extra is required: the !! throws if the extras or that parcel is missing,
     * and after that point extras is smart-cast to non-null. iUpdate is false when absent, and
     * MineSupplySquare is only read for its id during an update.
     */
    override fun getBundleExtras(extras: Bundle?) {
        supplySquare = extras?.getParcelable<SupplySquare>("SupplySquare")!!
        iUpdate = extras.getBoolean("iUpdate")
        mineSupplySquare = extras.getParcelable("MineSupplySquare")
    }

    /**
     * Fills the read-only driver rows from the current user, hides the bid row for GRAB loads and
     * then starts the first data load.
     */
    override fun initViewAndData() {

        findViewById<QMUITopBar>(R.id.top_bar).apply {
            setTitle("抢单")
            val btnBack = addLeftImageButton(R.mipmap.ic_back_black, 0)
            btnBack.setOnClickListener { finish() }
        }

        findViewById<TextView>(R.id.tv_driver_name).text =
            UserManager.getInstance().getUser().user_name?.realName
        findViewById<TextView>(R.id.tv_phone).text =
            UserManager.getInstance().getUser().user_name?.username
        findViewById<TextView>(R.id.tv_id_card_number).text =
            UserManager.getInstance().getUser().user_name?.idCard
        findViewById<QMUIRoundButton>(R.id.btn_submit).setChangeAlphaWhenPress(true)

        // A GRAB load has no typed bid, and submitData only demands a bid amount when showTags is
        // "BIDDING".
        if (supplySquare.showTags == "GRAB") {
            findViewById<LinearLayout>(R.id.ll_bidding).visibility = View.GONE
        }


        getData()
    }

    override fun initClick() {

        // If the vehicles are not loaded yet, or the list came back empty, a tap retries the fetch
        // instead of opening the picker.
        findViewById<TextView>(R.id.tv_grab_plate).setOnClickListener {
            if (vehicleList.isNullOrEmpty()) {
                getData()
            } else {
                // The !! throws if any vehicle has no carNo; the picker callback's second argument
                // is used as the index into this list.
                val carNum = vehicleList!!.map { t -> t.carNo!! }
                PickerUtil.showOptionPicker(mActivity, carNum) { options1, option2 ->
                    findViewById<TextView>(R.id.tv_grab_plate).text = carNum[option2]
                }.show()
            }
        }

        // The label goes into the text and the value into the tag; submitData checks only the
        // text, while grabSubmit sends the tag as carAxleNum.
        findViewById<TextView>(R.id.tv_vehicle_axis).setOnClickListener {
            val vehicleAxis = BasicDataHelper.getVehicleAxis()
            val dicLabel = vehicleAxis.map { t -> t.label }
            PickerUtil.showOptionPicker(mActivity, dicLabel) { options1, option2 ->
                findViewById<TextView>(R.id.tv_vehicle_axis).text = vehicleAxis[option2].label
                findViewById<TextView>(R.id.tv_vehicle_axis).tag = vehicleAxis[option2].value
            }.show()
        }


        // submitData dereferences supplySquareDetail with !!, so until it is loaded a press
        // refetches rather than submits.
        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            if (supplySquareDetail == null) {
                getData()
            } else {
                submitData()
            }
        }

    }

    /**
     * The four lambdas are the body, the error handler, the start step (shows the loading dialog)
     * and the final step (hides it).
     */
    private fun getData() {
        rxLifeScope.launch(

            {

                // Both requests start before either is awaited, so they run at the same time; a
                // failure in either one goes to the error lambda.
                val vehicleDeferred = getVehicleList(this)
                val detailDeferred = getSupplyDetail(this)

                /*赋值*/
                vehicleList = vehicleDeferred.await()
                // The detail arrives as a generic map, so its "ptGoods" entry is turned back into
                // JSON and parsed as a SupplySquare. If the key is missing, Gson yields null and
                // the !! below throws into the error lambda.
                supplySquareDetail = Gson().fromJson(Gson().toJson(detailDeferred.await()["ptGoods"]), SupplySquare::class.java)


                // A default plate is only filled in while the field is empty, so a refetch never
                // overwrites a plate the driver picked.
                if (!vehicleList.isNullOrEmpty()) {
                    val carno =
                        findViewById<TextView>(R.id.tv_grab_plate).text.toString()
                    if (carno.isEmpty()) {
                        findViewById<TextView>(R.id.tv_grab_plate).text =
                            vehicleList!![0].carNo
                        // The first vehicle is the fallback, and any vehicle marked inCommonUse
                        // replaces it; with several marked, the last one wins. For example, with
                        // A, B(common) and C(common), C is shown.
                        vehicleList!!.forEach {
                            if (it.inCommonUse) {
                                findViewById<TextView>(R.id.tv_grab_plate).text = it.carNo
                            }
                        }
                    }
                }


                // unit is the short form appended to the quantity hint below, while tv_unit shows
                // the full price unit.
                val unit: String
                // Any priceUnit other than "YF" or "YC" is shown per ton.
                if (supplySquareDetail!!.priceUnit == "YF") {
                    findViewById<TextView>(R.id.tv_unit).text = "元/方"
                    unit = "方"
                } else if (supplySquareDetail!!.priceUnit == "YC") {
                    findViewById<TextView>(R.id.tv_unit).text = "元/车"
                    unit = "车"
                } else {
                    findViewById<TextView>(R.id.tv_unit).text = "元/吨"
                    unit = "吨"
                }

                val grabNumMin = supplySquareDetail!!.grabNumMin
                val grabNumMax = supplySquareDetail!!.grabNumMax

                // The hint is set only when both bounds exist. For example, with min "10", max
                // "30" and unit 吨, it ends in "10~30吨". submitData reuses this hint as its
                // out-of-range message.
                if (!grabNumMin.isNullOrEmpty() && !grabNumMax.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.et_grab_num).hint =
                        "请输入抢单数量$grabNumMin~$grabNumMax$unit"
                }

            }, {

                // Any failure from either fetch ends up here as a short toast.
                ToastUtil.showShort(it.getMsgDesc())

            }, {

                showLoadingDialog(getStringXml(R.string.loading), false)

            }, {

                hideLoadingDialog()

            })
    }

    /**拉取车辆*/
    private suspend fun getVehicleList(scope: CoroutineScope) =
        RxBaseHttp.postJson("/app/v2/carArchive/pageCarArchive")
            .add("systemFlag", "AUTH")
            .toParser(object : BaseResponseParser<List<Vehicle>>() {})
            .async(scope)

    /**拉取supplySquareDetail*/
    private suspend fun getSupplyDetail(scope: CoroutineScope) =
        RxBaseHttp.postForm("/api/wap/driver/goodsupply/carrierGoodsDetails")
            .add("businessNo", supplySquare.businessNo)
            .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
            .async(scope)

    /**
     * Checks run in this order: plate, axle, quantity, bid (BIDDING only), then range. The first
     * failure toasts that field's hint and returns without sending anything.
     */
    private fun submitData() {
        val grabNum = findViewById<EditText>(R.id.et_grab_num).text.toString()
        val grabPlate = findViewById<TextView>(R.id.tv_grab_plate).text.toString()
        if (grabPlate.isEmpty()) {
            ToastUtil.showShort(findViewById<TextView>(R.id.tv_grab_plate).hint.toString())
            return
        }

        val grabAxis = findViewById<TextView>(R.id.tv_vehicle_axis).text.toString()
        if (grabAxis.isEmpty()) {
            ToastUtil.showShort(findViewById<TextView>(R.id.tv_vehicle_axis).hint.toString())
            return
        }

        if (grabNum.isEmpty()) {
            ToastUtil.showShort(findViewById<EditText>(R.id.et_grab_num).hint.toString())
            return
        }

        // ClearEditText's text is nullable here, which is why the bid check uses isNullOrEmpty.
        val grabBidding = findViewById<ClearEditText>(R.id.et_bidding).text


        if (supplySquare.showTags == "BIDDING") {
            if (grabBidding.isNullOrEmpty()) {
                ToastUtil.showShort(findViewById<ClearEditText>(R.id.et_bidding).hint.toString())
                return
            }
        }

        val grabNumMin = supplySquareDetail!!.grabNumMin
        val grabNumMax = supplySquareDetail!!.grabNumMax

        // The range is inclusive and only enforced when both bounds are set. With bounds 10 and
        // 30, an entry of 30 passes, while 30.5 or a non-numeric entry is rejected.
        if (!grabNumMin.isNullOrEmpty() && !grabNumMax.isNullOrEmpty()) {
            val num = grabNum.toDoubleOrNull()
            if (num == null || num < grabNumMin.toDouble() || num > grabNumMax.toDouble()
            ) {
                ToastUtil.showLong(
                    findViewById<EditText>(R.id.et_grab_num).hint.toString()
                )
                return
            }
        }

        rxLifeScope.launch(

            {
                // The permission check runs first; if it fails, grabSubmit is never reached and
                // the error lambda routes on the returned message key.
                iAllowGrab()
                grabSubmit()

                // Only the title and message differ between GRAB and bidding success; in both
                // cases "返回" finishes the screen.
                if (supplySquare.showTags == "GRAB") {
                    THDialog(mActivity)
                        .setTitle("抢单成功")
                        .setMessage("请等待承运商审核,关注\"示例货运\"公众号及时了解抢单审核进度")
                        .setCancel(null)
                        .setSubmit("返回")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                finish()
                            }

                            override fun onNoListener() {

                            }
                        })
                        .showDialog()
                } else {
                    THDialog(mActivity)
                        .setTitle("竞价成功")
                        .setMessage("请关注\"示例货运\"微信公众号,随时了解竞价结果")
                        .setCancel(null)
                        .setSubmit("返回")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                finish()
                            }

                            override fun onNoListener() {

                            }
                        })
                        .showDialog()
                }


            }, {

                // The message key can come from either iAllowGrab or grabSubmit, and keys not
                // listed fall through to a toast.
                when (it.getMsgKey()) {
                    "carrier_grab_tips" -> {
                        // Asks for consent to send the driver's ID and vehicle data to the load's
                        // source company; agreeing calls commitArchiver, and cancelling leaves the
                        // form open.
                        THDialog(mActivity)
                            .setTitle("提示")
                            .setMessage(
                                "您的信息未经过${supplySquare.sourceCompanyName}审核" +
                                        "系统会将您的身份证信息及车辆信息发送给${supplySquare.sourceCompanyName}，是否同意发送"
                            )
                            .setCancel("取消")
                            .setSubmit("同意并发送")
                            .setOnMessageListener(object : OnMessageDialogListener {
                                override fun onYesListenr() {
                                    commitArchiver()
                                }

                                override fun onNoListener() {

                                }
                            })
                            .showDialog()
                    }

                    "carrier_driver_not_audit" -> {
                        // The driver record was not approved by the carrier, so confirming just
                        // closes the screen.
                        THDialog(mActivity)
                            .setTitle("提示")
                            .setMessage("您提交的司机信息未通过承运商审核，请联系承运商")
                            .setCancel(null)
                            .setSubmit("返回")
                            .setOnMessageListener(object : OnMessageDialogListener {
                                override fun onYesListenr() {
                                    finish()
                                }

                                override fun onNoListener() {

                                }
                            })
                            .showDialog()
                    }

                    "carrier_car_not_audit" -> {
                        // Names the plate currently selected in the form, which is the one that
                        // was submitted.
                        THDialog(mActivity)
                            .setTitle("提示")
                            .setMessage(
                                "您提交的车辆${findViewById<TextView>(R.id.tv_grab_plate).text}" +
                                        "未通过承运商审核，请联系承运商"
                            )
                            .setCancel(null)
                            .setSubmit("返回")
                            .setOnMessageListener(object : OnMessageDialogListener {
                                override fun onYesListenr() {
                                    finish()
                                }

                                override fun onNoListener() {

                                }
                            })
                            .showDialog()
                    }

                    else -> {
                        // Any other failure shows the server's description as a long toast.
                        ToastUtil.showLong(it.getMsgDesc())
                    }
                }

            }, {

                showLoadingDialog(getStringXml(R.string.loading), false)

            }, {

                hideLoadingDialog()

            })
    }

    /**
     * 抢单确认
     */
    private suspend fun iAllowGrab() =
        RxBaseHttp.postJson("/api/wap/driver/transbill/canSnatchGoods")
            .add("carNo", findViewById<TextView>(R.id.tv_grab_plate).text.toString())
            .add("carrierCreditCode", supplySquare.sourceSocialCode)
            .toParser(object : BaseResponseParser<String>() {}).await()


    /**
     * The path ends in "update" or "add" depending on iUpdate, and every field is nested under the
     * single "param" key. Values are read from the views at call time.
     */
    private suspend fun grabSubmit() =
        RxBaseHttp.postJson("/api/v2/grabBidding/apply/${if (iUpdate) "update" else "add"}")
            .add("param", HashMap<String, Any?>().apply {
                put("openGoodsSupplyNo", supplySquare.businessNo)
                put("applyType", supplySquare.showTags)
                put("driverName", UserManager.getInstance().getUser().user_name?.realName)
                put("driverTel", UserManager.getInstance().getUser().user_name?.username)
                put("driverIdCard", UserManager.getInstance().getUser().user_name?.idCard)
                put("carNo", findViewById<TextView>(R.id.tv_grab_plate).text.toString())
                // Sends the axle value stored in the tag by the axle picker, not the label shown
                // to the driver.
                put("carAxleNum", findViewById<TextView>(R.id.tv_vehicle_axis).tag.toString())
                put("grabNum", findViewById<EditText>(R.id.et_grab_num).text.toString())
                // A bidding load sends the typed amount; a grab load echoes the detail's own
                // biddingAmount, which may be null.
                if (supplySquare.showTags == "BIDDING") {
                    put(
                        "biddingAmount",
                        findViewById<ClearEditText>(R.id.et_bidding).text.toString()
                    )
                } else {
                    put("biddingAmount", supplySquareDetail?.biddingAmount)
                }
                put("biddingUnit", supplySquareDetail?.priceUnit)
                // The record id is only sent for an update, taken from the MineSupplySquare extra.
                if (iUpdate) {
                    put("id", mineSupplySquare?.id)
                }
            })
            .toParser(object : BaseResponseParser<String>() {}).await()


    /**
     * Sends the selected plate and the carrier's credit code for carrier review. On success a
     * dialog tells the driver to grab again after approval, and confirming closes the screen.
     */
    internal fun commitArchiver() {
        rxLifeScope.launch(

            {
                // This call uses the same plate and carrierCreditCode pair as iAllowGrab, so the
                // request sent for review matches the check that failed.
                RxBaseHttp.postJson("/api/wap/driver/transbill/commitArchiver")
                    .add("carNo", findViewById<TextView>(R.id.tv_grab_plate).text.toString())
                    .add("carrierCreditCode", supplySquare.sourceSocialCode)
                    .toParser(object : BaseResponseParser<String>() {}).await()

                THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("请等待承运商审核通过后，重新抢单")
                    .setCancel(null)
                    .setSubmit("返回")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {

                        }
                    })
                    .showDialog()

            }, {

                // A failure keeps the screen open and shows the server's description so the driver
                // can retry from the consent dialog path.
                ToastUtil.showLong(it.getMsgDesc())

            }, {

                showLoadingDialog(getStringXml(R.string.loading), false)

            }, {

                hideLoadingDialog()

            })
    }

}
