/*
 * Shows the details of one supply order and lets the driver open its addresses on a map, call the
 * carrier, or grab the order. The SupplySquare parcelable arrives through the extras.
 * initViewAndData asks the presenter for details, and showSupplyDetailSuccess stores the result
 * and fills the views. The grab button asks the presenter for the driver's certification, and
 * showCertificationSuccess opens the grab screen or prompts for missing certification. The
 * activity implements the shared SupplySquareContract view, so the list and paging callbacks are
 * empty or return constants.
 */
package com.evbetor.driver.mvp.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.net.Uri
import android.text.TextUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.SupplySquareContract
import com.evbetor.driver.mvp.model.SupplySquareModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.presenter.SupplySquarePresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_supply_detail.*

/**
 * class name：SupplyDetailActivity
 */
class SupplyDetailActivity :
    BaseActivity<SupplySquareContract.ISupplySquareView, SupplySquarePresenter>(),
    SupplySquareContract.ISupplySquareView {

    // Set only by getBundleExtras from the "SupplySquare" extra; it is the object later passed to
    // SupplyGrabActivity.
    private lateinit var supplySquare: SupplySquare
    override fun getBundleExtras(extras: Bundle?) {
        supplySquare = extras?.getParcelable("SupplySquare")!!
    }

    override fun getLayoutId(): Int = R.layout.activity_supply_detail

    // Stays null until showSupplyDetailSuccess runs, so the two map buttons ignore taps until the
    // details have loaded.
    private var supplySquareDetail: SupplySquare? = null
    override fun initViewAndData() {
        top_bar.setTitle("货源单")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }
        btn_snatching_orders.setChangeAlphaWhenPress(true)
        // The reply arrives through showSupplyDetailSuccess, which fills every detail field.
        mPresenter?.getSupplyDetail()
    }

    override fun initClick() {
        // Opens MapActivity with the consigner's address and coordinates under the keys "title",
        // "latitude" and "longitude".
        iv_zhdd.setOnClickListener {
            if (supplySquareDetail != null) {
                val intent = Intent(mActivity, MapActivity::class.java).apply {
                    putExtra("title", supplySquareDetail?.consignerAddress)
                    putExtra("latitude", supplySquareDetail?.consignerGeoLatitude)
                    putExtra("longitude", supplySquareDetail?.consignerGeoLongitude)
                }
                startActivity(intent)
            }
        }
        // Same as the handler above, but uses the recipient's address and coordinates.
        iv_xhdd.setOnClickListener {
            if (supplySquareDetail != null) {
                val intent = Intent(mActivity, MapActivity::class.java).apply {
                    putExtra("title", supplySquareDetail?.recipientAddress)
                    putExtra("latitude", supplySquareDetail?.recipientGeoLatitude)
                    putExtra("longitude", supplySquareDetail?.recipientGeoLongitude)
                }
                startActivity(intent)
            }
        }
        iv_cyslxdh.setOnClickListener {

            // CALL_PHONE is requested first because showTelDialog dials with ACTION_CALL, which
            // places the call directly.
            XXPermissions.with(mActivity)
                .permission(Permission.CALL_PHONE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // Proceeds only when every requested permission was granted. The number is
                        // read from tv_cyslxdh, which showSupplyDetailSuccess fills with
                        // carrierContactTel.
                        if (all) {
                            val tel = tv_cyslxdh.text.toString()
                            showTelDialog(tel)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtil.showShort("权限未获取")
                    }
                })
        }
        btn_snatching_orders.setOnClickListener {
            // The result arrives in showCertificationSuccess, which decides whether grabbing may
            // go on.
            mPresenter?.iCertification()
        }
    }

    override fun createPresenter(): SupplySquarePresenter =
        SupplySquarePresenter(SupplySquareModel())

    // Returns the item received through the extras, not the loaded details.
    override fun getSupplySquare(): SupplySquare = supplySquare


    @SuppressLint("SetTextI18n")
    override fun showSupplyDetailSuccess(supplySquare: SupplySquare) {
        supplySquareDetail = supplySquare

        // The price unit decides the suffix for the price and for both amounts. For example,
        // priceUnit "YF" with biddingAmount 35 and totalWeight 100 shows "35元/方" and "100方"; any
        // other value, including null, uses "吨".
        val unit: String = if (supplySquare.priceUnit == "YF") {
            tv_yfjg.text = supplySquare.biddingAmount.toString() + "元/方"
            "方"
        } else {
            tv_yfjg.text = supplySquare.biddingAmount.toString() + "元/吨"
            "吨"
        }
        //货源总量
        tv_hyzl.text = supplySquare.totalWeight.toString() + unit
        //货源剩余量
        tv_hysyl.text = supplySquare.restMainAmount.toString() + unit
        //货源总车数
        tv_hyzcs.text = supplySquare.totalCarAmount.toString() + "车"
        //货源剩余车数
        tv_hysycs.text = supplySquare.restCarAmount.toString() + "车"
        //有效日期
        tv_yxzhsj.text = supplySquare.effectiveDate
        //货物名称
        tv_hwmc.text = supplySquare.goodsName
        //允许路耗率
        tv_yxlhl.text = supplySquare.allowRoadWasteRate.toString() + "‰"
        // Looks up containerRequire in the local cargo-box dictionary and shows the matching
        // label. For example, "box_type" shows "厢式". If nothing matches, tv_hxyq keeps its earlier
        // text.
        if (!supplySquare.containerRequire.isNullOrEmpty()) {
            getCargoBoxTypeDicList().forEach {
                if (it.value == supplySquare.containerRequire) {
                    tv_hxyq.text = it.label
                }
            }
        }
        //抢单数量范围

        if (!supplySquare.grabNumMin.isNullOrEmpty() && !supplySquare.grabNumMax.isNullOrEmpty()) {
            // Shown only when both bounds are non-empty, and always in tons whatever priceUnit is.
            // For example, "5" and "20" give "5-20吨".
            tv_qdslfw.text =
                supplySquare.grabNumMin + "-" + supplySquare.grabNumMax + "吨"
        }
        //装货地点
        tv_zhdd.text = supplySquare.consignerAddress
        //卸货地点
        tv_xhdd.text = supplySquare.recipientAddress
        //承运商名称
        tv_cysmc.text = supplySquare.carrierName
        //承运商联系人
        tv_cyslxr.text = supplySquare.carrierContactName
        //承运商联系电话
        tv_cyslxdh.text = supplySquare.carrierContactTel
    }

    /**
     * 请求单页数据成功
     *
     * @param list
     */
    override fun showSupplySquareSuccess(list: List<SupplySquare>?) {
    }

    override fun showSupplySquareFail() {
    }


    // A null certification does nothing. Only when both driverAuth and carAuth are true does the
    // grab screen open. Each false flag shows its own dialog, so two dialogs are built one after
    // the other when both are false.
    override fun showCertificationSuccess(certification: Certification?) {
        if (certification != null && certification.driverAuth && certification.carAuth) {
            val intent =
                Intent(mActivity, SupplyGrabActivity::class.java).apply {
                    // Passes the item from the extras under the same "SupplySquare" key this
                    // activity reads.
                    putExtra("SupplySquare", supplySquare)
                }
            startActivity(intent)
        }
        if (certification != null && !certification.driverAuth) {
            THDialog(mActivity)
                .setTitle("提示")
                .setMessage("系统检测到您还未通过实名认证,请先进行实名认证后,再进行抢单")
                .setCancel("稍后再说")
                .setSubmit("马上认证")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
                        // Both prompts pass isCertification as false to the screen they open.
                        intent.putExtra("isCertification", false)
                        startActivity(intent)
                    }

                    override fun onNoListener() {

                    }
                })
                .showDialog()
        }
        if (certification != null && !certification.carAuth) {
            THDialog(mActivity)
                .setTitle("提示")
                .setMessage("系统检测到您还未添加常用车辆,请先添加车辆认证后,再进行抢单")
                .setCancel("稍后再说")
                .setSubmit("马上添加")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent =
                            Intent(mActivity, AddVehicleActivity::class.java)
                        intent.putExtra("isCertification", false)
                        startActivity(intent)
                    }

                    override fun onNoListener() {

                    }
                }
                )
                .showDialog()
        }
    }


    //货厢类型

    private fun getCargoBoxTypeDicList(): List<Dic> =
        ArrayList<Dic>().apply {
            add(Dic("底盘", "flat"))
            add(Dic("仓栅式", "high_hurdle"))
            add(Dic("厢式", "box_type"))
            add(Dic("罐式", "tank_type"))
            add(Dic("栏板式", "high_floor"))
            add(Dic("其他", "other"))
        }

    // Returns without showing anything when the number is null or empty. Otherwise it asks for
    // confirmation before dialing.
    internal fun showTelDialog(tel: String) {//弹出拨打电话提示框
        if (TextUtils.isEmpty(tel)) {
            return
        }
        THDialog(this)
            .setTitle("提示")
            .setMessage("是否拨打$tel")
            .setCancel("取消")
            .setSubmit("拨打")
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {
                    val intent = Intent(Intent.ACTION_CALL)
                    // The number is placed as-is into a "tel:" URI for the call intent.
                    val data = Uri.parse("tel:$tel")
                    intent.data = data
                    startActivity(intent)

                }

                override fun onNoListener() {
                }
            }).showDialog()
    }

    // The address codes and paging values belong to the list screen's contract, and this screen
    // returns fixed empty values for them.
    override fun getRecipientAddressCode(): String = ""


    override fun getConsignorAddressCode(): String = ""


    override fun getCurrent(): Int = 0


    override fun getPageSize(): Int = 0


}
